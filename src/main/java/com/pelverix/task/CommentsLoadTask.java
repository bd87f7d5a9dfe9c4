package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;

import api.BookApi;

/**
 * Loads the comments of a book (GetComments), as many as the server gives by default.
 */
public class CommentsLoadTask extends BaseTask {

    @Inject
    BookApi service;

    private final String bookId;

    public CommentsLoadTask(Context context, String bookId) {
        super(context);
        this.bookId = bookId;
    }

    @Override
    protected Object run() throws Exception {
        // 0 leaves the count to the server, per the class comment. bookId is sent as given.
        return service.getComments(bookId, 0);
    }
}
