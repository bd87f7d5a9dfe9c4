/*
 * Fetches one page of books for a key from BookApi's partner listing, passing key and page through
 * unchanged; any exception from the API propagates to the task runner.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.model.Book;

import java.util.List;

import api.BookApi;

public class BookListTask extends BaseTask<List<Book>>
{

    @Inject
    BookApi bookService;
    
    String key = null;
    int page = 0;

    public BookListTask(Context context, String key, int page)
    {
        super(context);
        this.key = key;
        this.page = page;
    }

    @Override
    public List<Book> run() throws Exception
    {
        return loadBooks();
    }
    
    public List<Book> loadBooks() throws Exception
    {
        return this.bookService.getBooksByPartner(key,page);
    }
}
