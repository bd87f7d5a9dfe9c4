/*
 * Loads the newest comments for a numeric book ID from the book API as a list of review infos. The
 * ID stays readable both through the public field and through getBookId.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.model.BookReviewInfo;

import java.util.List;

import api.BookApi;

public class BookReviewListTask extends BaseTask {

    @Inject
    BookApi service;

    public int bookId;

    public BookReviewListTask(Context context, int bookId) {
        super(context);
        this.bookId = bookId;
    }

    @Override
    protected Object run() throws Exception {
        return fetchReviews();
    }

    protected List<BookReviewInfo> fetchReviews() throws Exception {
        return service.getNewComments(bookId);
    }

    public int getBookId() {
        return bookId;
    }
}
