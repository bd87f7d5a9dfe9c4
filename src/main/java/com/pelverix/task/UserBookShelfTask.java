/*
 * Fetches the books on the logged-in user's shelf from BookApi, keyed by the name of the account
 * handed to run. Login is checked at the NORMAL level, and errors from the API propagate to the
 * task runner.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.model.bookdetail.BookItem;

import java.util.List;

import api.BookApi;

public class UserBookShelfTask extends AccountAuthenticatedTask<List<BookItem>>
{

    @Inject
    BookApi bookService;

    public UserBookShelfTask(Context context)
    {
        super(context);
    }

    @Override
    public List<BookItem> run(Account account) throws Exception
    {
        return loadShelf(account);
    }

    public List<BookItem> loadShelf(Account account) throws Exception
    {
        return this.bookService.getUserLoveBooks(account.name);
    }

    @Override
    public AccountAuthenticatedTask.CHECK_LOGIN_LEVEL getCheckLoginLevel()
    {
        return CHECK_LOGIN_LEVEL.NORMAL;
    }

    @Override
    protected boolean isOpened() {
        return false;
    }
}
