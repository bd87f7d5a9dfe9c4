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
        // The book is saved only when the delete by ID fails. When an existing row is deleted, the
        // book is not re-saved.
        boolean isDelete_ = bookDao.deleteBookById(book.getBookID());
        if (!isDelete_) {
            bookDao.saveBook(book);
        }
        return true;
    }

}
