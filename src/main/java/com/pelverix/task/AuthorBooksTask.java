package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.model.BookAuthorResult;

import api.UserApi;

/**
 * Loads one page of an author's books (C2:api/BookAuthor/GetBookAuthorInfo); masterBookId is the
 * book the author page was opened from.
 */
public class AuthorBooksTask extends BaseTask<BookAuthorResult> {

    @Inject
    UserApi service;

    private final String authorName;

    private final int pageNum;

    private final String masterBookId;

    public AuthorBooksTask(Context context, String authorName, int pageNum, String masterBookId) {
        super(context);
        this.authorName = authorName;
        this.pageNum = pageNum;
        this.masterBookId = masterBookId;
    }

    @Override
    protected BookAuthorResult run() throws Exception {
        // All three values go to the server as given. Nothing here checks the page range or nulls.
        return service.getBookAuthor(authorName, pageNum, masterBookId);
    }

    /**
     * Returned so the handler of the result knows which page it belongs to.
     */
    public int getPageNum() {
        return pageNum;
    }
}
