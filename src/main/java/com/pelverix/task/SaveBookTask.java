package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.db.BookDao;
import com.pelverix.model.Book;

/**
 * Stores a book in the local database with primary category "0".
 */
public class SaveBookTask extends BaseTask {

    @Inject
    BookDao bookDao;

    private Book book;

    @Override
    protected boolean isOpened(){
        return false;
    }
    public SaveBookTask(Context context, Book b) {
        super(context);
        this.book = b;
    }

    @Override
    public Object run() throws Exception {
        return saveBook();
    }

    public Boolean saveBook() throws Exception {

        book.setPrimaryCategory("0");
        // Any row with the book's ID is deleted first, then the book is saved in its place.
        bookDao.deleteBookById(book.getBookID());
        bookDao.saveBook(book);
        return true;
    }

}
