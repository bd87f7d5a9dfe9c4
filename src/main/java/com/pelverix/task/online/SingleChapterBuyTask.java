package com.pelverix.task.online;

import android.content.Context;

import com.pelverix.model.Book;

/**
 * Buys one chapter (ChapterBuyTask) and tells how many coins the chapter cost.
 */
public class SingleChapterBuyTask extends ChapterBuyTask {

    public SingleChapterBuyTask(Context context, Book book, String chapterId) {
        // Book and chapter go to ChapterBuyTask unchanged; this class only adds getCoinsUsed.
        super(context, book, chapterId);
    }

    /**
     * The price worked out for the chapter (R2aActivity.calcPayInfo); known once the task ran.
     */
    public int getCoinsUsed() {
        return getPayNum();
    }
}
