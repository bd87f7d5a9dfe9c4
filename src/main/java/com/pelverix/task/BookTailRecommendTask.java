/*
 * Requests end-page recommendations for one book from UserApi, passing the requested page size.
 * The BookTailRecommendResult is returned as the task result.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.model.BookTailRecommendResult;

import api.UserApi;

/**
 * 结尾页推荐task
 */
public class BookTailRecommendTask extends BaseTask {

    @Inject
    UserApi bookApi;

    private int bookId;

    private int pageSize;

    public BookTailRecommendTask(Context context, int bookId, int pageSize) {
        super(context);
        this.bookId = bookId;
        this.pageSize = pageSize;
    }

    /**
     * Exceptions from the API call are not caught here and reach BaseTask through run.
     */
    protected BookTailRecommendResult fetchRecommend() throws Exception {
        return bookApi.getBookTailRecommend(bookId, pageSize);
    }

    public int getPageSize() {
        return pageSize;
    }

    @Override
    protected Object run() throws Exception {
        return fetchRecommend();
    }
}
