/*
 * Calls UserApi.deleteBookProgress for the logged-in account and a given book ID. When the book is
 * no longer in the local book table, it also deletes that book's local read records. The server
 * call's boolean is the task result, and the task needs HIGH login level.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.db.BookDao;
import com.pelverix.db.ReadRecordDao;
import com.pelverix.model.Book;

import api.UserApi;

public class BookOnShelfCheckTask extends AccountAuthenticatedTask {


    @Inject
    UserApi service;

    @Inject
    BookDao bookDao;

    @Inject
    ReadRecordDao readRecordDao;

    private String bookId;

    public BookOnShelfCheckTask(Context context, String bookId) {
        super(context);
        this.bookId = bookId;
    }


    @Override
    protected Object run(Account account) throws Exception {
        return verifyBookOnShelf(account);
    }

    protected Boolean verifyBookOnShelf(Account account) throws Exception {
        String userId = account.name;
        // An empty account name or book ID returns false before any server or database work.
        if (StringUtil.isEmpty(userId)) {
            return false;
        }
        if (StringUtil.isEmpty(bookId)) {
            return false;
        }
        boolean hasSync = service.deleteBookProgress(userId, bookId);
        Book book = bookDao.getBookById(bookId);
        // Read records are kept while the book still exists locally; the server result is returned
        // either way.
        if (book == null) {
            readRecordDao.deleteByBookId(bookId);
        }
        return hasSync;
    }


    @Override
    public CHECK_LOGIN_LEVEL getCheckLoginLevel() {
        return CHECK_LOGIN_LEVEL.HIGH;
    }
}
