package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;

import api.UserApi;

/**
 * Posts a discussion on a chapter (W:CreateDiscuss) for the logged-in user.
 */
public class AddChapterDiscussTask extends AccountAuthenticatedTask<Boolean> {

    @Inject
    UserApi service;

    private final String chapterId;

    private final String content;

    public AddChapterDiscussTask(Context context, String chapterId, String content) {
        super(context);
        this.chapterId = chapterId;
        this.content = content;
    }

    /**
     * Reached only with a logged-in account. The chapter id and text go to the server unchanged;
     * nothing here checks for empty text.
     */
    @Override
    protected Boolean run(Account account) throws Exception {
        return service.createDiscuss(chapterId, content);
    }
}
