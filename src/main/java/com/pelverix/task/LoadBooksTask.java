/*
 * Task whose run body delegates to loadBooks, with the ids string from the constructor kept in
 * bookId and an injected UserApi field alongside it.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.model.Book;

import api.UserApi;

import java.util.List;

public class LoadBooksTask extends BaseTask {

    @Override
    protected Object run() throws Exception {
        return this.loadBooks();
    }

    private String bookId;

    @Inject
    UserApi service;

    public LoadBooksTask(Context context,String ids) {
        super(context);
        this.bookId=ids;
    }

    protected List<Book> loadBooks() throws Exception {
        return null;
    }

}
