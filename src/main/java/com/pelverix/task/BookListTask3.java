/*
 * Fetches the signed-in user's books through getMyBooksByUser, using the account name, the stored
 * login password, the type and a fixed 2. The list is returned unchanged. Unlike
 * BookListCachingTask, this task leaves the static book-ID cache alone.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.model.Book;

import java.util.List;

/**
 * 我的书架-专用
 */
public class BookListTask3 extends AccountAuthenticatedTask {

    @Inject
    api.BookApi bookService;
    int type = 1;

    public BookListTask3(Context context, int type) {
        super(context);
        this.type = type;
    }

    @Override
    protected Object run(Account account) throws Exception {
        return loadBooks(account);
    }

    protected List<Book> loadBooks(Account account) throws Exception {
        String pwd = getLoginPwd();
        // The fourth argument is the constant 2 on every call; only type differs between
        // instances.
        List<Book> list = bookService.getMyBooksByUser(account.name, pwd, type, 2);
        return list;
    }

    public int getType() {
        return type;
    }

    @Override
    public CHECK_LOGIN_LEVEL getCheckLoginLevel() {
        return CHECK_LOGIN_LEVEL.NORMAL;
    }

}
