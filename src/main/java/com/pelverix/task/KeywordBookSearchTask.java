/*
 * Runs one page of a keyword book search against the book service and returns the matching books;
 * getPage lets the caller match a result to the page it asked for.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.model.Book;

import api.BookApi;

import java.util.List;

public class KeywordBookSearchTask extends BaseTask {

    private String keyword;
    private int page;

    @Inject
    BookApi remoteService;

    public KeywordBookSearchTask(Context context, String keyword, int page)
    {
        super(context);
        this.keyword = keyword;
        this.page = page;
    }

    protected List<Book> searchBooks() throws  Exception
    {
        return remoteService.getBooksByKeyWords(keyword, page);
    }

    @Override
    protected Object run() throws Exception {
        return searchBooks();
    }

    public int getPage() {
        return page;
    }
}
