/*
 * Fetches one page of books by passing categoryId and page to BookApi.getBooksByAuthor; any
 * exception from the API propagates to the task runner.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.model.Book;

import java.util.List;

import api.BookApi;

public class CategoryBooksTask extends BaseTask<List<Book>>
{

    @Inject
    BookApi bookService;

    String categoryId=null;
    int  page=0;
    
    public CategoryBooksTask(Context context, String categoryId, int page)
    {
        super(context);
        this.categoryId=categoryId;
        this.page=page;
    }

    @Override
    public List<Book> run() throws Exception
    {
        return loadBooks();
    }
    
    public List<Book> loadBooks() throws Exception
    {
        return this.bookService.getBooksByAuthor(categoryId,page);
    }
}
