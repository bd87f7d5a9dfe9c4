/*
 * Fetches one page of discussion for a chapter of a book from UserApi. Because the task is typed
 * with ChapterDiscussData, run returns it without a cast. getChapterId lets a caller tell which
 * chapter a result belongs to.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.model.ChapterDiscussData;

import api.UserApi;

public class ChapterDiscussTask extends BaseTask<ChapterDiscussData> {

    @Inject
    UserApi bookApi;

    private String bookId;

    private int chapterId;

    private int page;

    public ChapterDiscussTask(Context context, String bookId, int chapterId, int page) {
        super(context);
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.page = page;
    }

    protected ChapterDiscussData fetchChapterDiscuss() throws Exception {
        ChapterDiscussData data = bookApi.getChapterDiscuss(bookId, chapterId, page);
        return data;
    }

    public int getChapterId() {
        return chapterId;
    }

    @Override
    protected ChapterDiscussData run() throws Exception {
        return fetchChapterDiscuss();
    }
}
