package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.db.BookDao;
import com.pelverix.model.Book;
import com.pelverix.model.resp.LstBook;
import com.pelverix.util.AppPreferences;

import java.util.List;

import api.BookApi;

/**
 * 首次启动时把服务器给的免费书放到书架上(只做一次)，getResultCount 是新加的本数
 */
public class LoadFreeBooksTask extends BaseTask<Void> {

    @Inject
    BookApi bookApi;

    @Inject
    BookDao bookDao;

    private int resultCount;

    public LoadFreeBooksTask(Context context) {
        super(context);
    }

    @Override
    protected boolean isOpened() {
        return false;
    }

    @Override
    protected Void run() throws Exception {
        LstBook lst = bookApi.getBuiltInBooks(AppPreferences.getHobbyLastSendTagId());
        List<Book> books = lst == null ? null : lst.getBooks();
        int added = 0;
        if (books != null) {
            for (Book book : books) {
                // Null entries and books already on the shelf are left untouched and not counted.
                if (book == null || bookDao.getBookById(book.getBookID()) != null) {
                    continue;
                }
                book.setPrimaryCategory("1");
                // Each new book gets primary category "1" and the current time as its download
                // time before it is saved.
                book.setDownloadTime(System.currentTimeMillis());
                bookDao.saveBook(book);
                added++;
            }
        }
        resultCount = added;
        // This is set even when nothing was added, so the load is not repeated. An exception
        // before this line leaves it unset.
        AppPreferences.setFreeBooksLoaded(true);
        return null;
    }

    public int getResultCount() {
        return resultCount;
    }
}
