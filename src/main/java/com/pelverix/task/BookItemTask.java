/*
 * An authenticated task that requires the HIGH login level. It loads a BookItemResult from
 * BookApi.getUploadBooks for one book ID and type. The Account handed to run is passed to
 * loadBookItem but is not used in the request.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.model.BookItemResult;

/**
 * 我上传的书
 */
public class BookItemTask extends AccountAuthenticatedTask {

    @Inject
    api.BookApi bookService;

    private String bookId;

    /**
     * Starts at 1, but the constructor always sets it from its argument.
     */
    int type = 1;

    public BookItemTask(Context context, int type, String bookId) {
        super(context);
        this.type = type;
        this.bookId = bookId;
    }

    @Override
    protected Object run(Account account) throws Exception {
        return loadBookItem(account);
    }

    protected BookItemResult loadBookItem(Account account) throws Exception {

        BookItemResult result = bookService.getUploadBooks(this.bookId, type);
        return result;
    }

    public int getType() {
        return type;
    }

    /**
     * HIGH level, unlike the NORMAL level of the shelf-list tasks.
     */
    @Override
    public CHECK_LOGIN_LEVEL getCheckLoginLevel() {
        return CHECK_LOGIN_LEVEL.HIGH;
    }

}
