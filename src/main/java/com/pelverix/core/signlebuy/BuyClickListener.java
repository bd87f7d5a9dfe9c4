/*
 * Callbacks a chapter purchase view fires into its host for buying, opening VIP, toggling
 * auto-buy, batch actions and refresh.
 */
package com.pelverix.core.signlebuy;

import android.os.Bundle;
import android.view.View;

import com.pelverix.model.BatchBuyItem;
import com.pelverix.model.OnLineChapterInfo;

public interface BuyClickListener {

    /**
     * CartoonBuyView passes the auto-buy checkbox state under the key is_checked in valus.
     */
    void onSingleBuy(View v, OnLineChapterInfo info, Bundle valus);

    /**
     * 打开VIP页面
     * @param info
     */
    void onOpenVip(OnLineChapterInfo info);

    void onAutoBuyChanged(boolean isAuto);

    /**
     * 批量下载
     * @param info
     */
    void onBatchDownload(OnLineChapterInfo info);

    void onRefresh();

    /**
     * 批量下载
     */
    void onBatchItemBuy(View view, BatchBuyItem buyItem);

}
