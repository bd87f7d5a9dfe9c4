/*
 * Single-method callback asking a listener to buy the given chapter.
 */
package com.pelverix.core.signlebuy;

import com.pelverix.model.OnLineChapterInfo;

public interface ChapterBuyCallback {

    /**
     * 购买动作
     */
    void onChapterBuy(OnLineChapterInfo nextChapter);
}
