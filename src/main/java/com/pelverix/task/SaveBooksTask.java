/*
 * Saves a list of books into BookDao, first passing each book and its stored copy to
 * SingleBookTask.copyBookState. A failure on one book is printed and skipped, so the remaining
 * books are still saved and the result is still true.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.db.BookDao;
import com.pelverix.model.Book;

import java.util.List;

import api.BookApi;

public class SaveBooksTask extends BaseTask<Boolean>
{
    @Inject
    BookDao bookDao;

    @Inject
    BookApi bookService;

    List<Book> books = null;

    public SaveBooksTask(Context context, List<Book> books)
    {
        super(context);
        this.books = books;
    }

    @Override
    public Boolean run() throws Exception
    {
        return saveBooks();
    }

    public Boolean saveBooks() throws Exception
    {
        // Null or empty input returns false without touching the database.
        if (books == null || books.size() == 0)
        {
            return false;
        }
        for (Book book : books)
        {
            try
            {
                Book bookFromCache = bookDao.getBookById(book.getBookID());
                SingleBookTask.copyBookState(book, bookFromCache);
                bookDao.saveBook(book);
            } catch (Exception e1)
            {
                e1.printStackTrace();
            }
        }
        return true;
    }

    @Override
    protected int getRetryCount()
    {
        return 1;
    }

}
