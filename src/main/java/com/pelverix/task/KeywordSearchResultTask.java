/*
 * Runs one page of a keyword search through the book service, asking for 50 results per page, and
 * returns the combined result object; getPage exposes which page was requested.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.db.BookDao;
import com.pelverix.model.KeyWordSearchBooks;

import api.BookApi;

public class KeywordSearchResultTask extends BaseTask {

    private String keyword;
    private int page;

    @Inject
    BookApi remoteService;

    @Inject
    BookDao bookDao;

    public KeywordSearchResultTask(Context context, String keyword, int page)
    {
        super(context);
        this.keyword = keyword;
        this.page = page;
    }

    protected KeyWordSearchBooks searchKeywordBooks() throws  Exception
    {
        KeyWordSearchBooks kwsBooks = remoteService.searchBooksByKeyWords(keyword, page, 50);
        return kwsBooks;
    }

    @Override
    protected Object run() throws Exception {
        return searchKeywordBooks();
    }

    public int getPage() {
        return page;
    }
}
