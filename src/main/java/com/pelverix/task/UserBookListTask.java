/*
 * Fetches a user's book-progress list of the given type through UserApi.getBookProgressList. An
 * empty userId throws before any request is made.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.model.Book;

import api.UserApi;

import java.util.List;

public class UserBookListTask extends BaseTask {

    private int type;
    private String userId;

    public UserBookListTask(Context context, int type, String userId) {
        super(context);
        this.type = type;
        this.userId = userId;
    }

    @Inject
    UserApi userService;

    @Override
    protected Object run() throws Exception {
        return loadBookList();
    }

    protected List<Book> loadBookList() throws Exception {

        if (StringUtil.isEmpty(userId)) {
            throw new Exception("userId is null");
        }
        // The int type is sent as text, so 3 becomes "3".
        return userService.getBookProgressList(userId, type + "");
    }

    public int getType() {
        return type;
    }

}
