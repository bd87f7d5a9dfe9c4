/*
 * Requests one book's progress item through UserApi.getOtherBookProgress and returns the
 * BookItemResult. The position is sent with the book ID and can be read back through getPosition
 * once the task is done.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.model.BookItemResult;

import api.UserApi;

public class BookItemResultTask extends BaseTask {
    @Inject
    UserApi userService;

    private String bookId;

    /**
     * Part of the request, and kept so the caller can read it back.
     */
    private int position;

    public BookItemResultTask(Context context, String bookId, int position) {
        super(context);
        this.bookId = bookId;
        this.position = position;
    }

    @Override
    protected Object run() throws Exception {
        return loadBookItem();
    }

    protected BookItemResult loadBookItem() throws Exception {
        return userService.getOtherBookProgress(bookId, position);
    }

    public int getPosition() {
        return position;
    }

}
