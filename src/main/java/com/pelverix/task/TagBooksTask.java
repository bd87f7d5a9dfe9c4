/*
 * Fetches one page of books for a tag id from BookApi; tagId and page are fixed at construction,
 * and any API exception propagates to the task runner.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.model.Book;

import java.util.List;

import api.BookApi;

public class TagBooksTask extends BaseTask<List<Book>>
{

    @Inject
    BookApi bookService;
    
    private final String tagId;

    private final int page;
    
    @Override
    protected List<Book> run() throws Exception
    {
        return loadBooks();
    }

    public TagBooksTask(Context context, String tagId, int page)
    {
        super(context);
        this.tagId=tagId;
        this.page=page;
    }
    
    protected List<Book> loadBooks() throws Exception
    {
        return this.bookService.getBooksByTagId(tagId,page);
    }

}
