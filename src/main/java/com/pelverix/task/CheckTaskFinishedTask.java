package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.util.AppPreferences;

import api.UserApi;

/**
 * Asks the server whether the user has taken the reward for following the WeChat official account
 * and stores the answer for the user (AppPreferences.isFollowWechat), which the task lists read.
 */
public class CheckTaskFinishedTask extends AccountAuthenticatedTask<Object> {

    @Inject
    UserApi service;

    public CheckTaskFinishedTask(Context context) {
        super(context);
    }

    @Override
    protected Object run(Account account) throws Exception {
        boolean finished = service.isWechatPublicTaken();
        // The flag is stored under the account name before returning, so it is set even when no
        // one reads the result.
        AppPreferences.setFollowWechat(account.name, finished);
        return finished;
    }

    @Override
    protected void onSuccess(Object o) throws Exception {
        // run always returns a boxed boolean, so this cast holds.
        onSuccess((Boolean) o);
    }

    protected void onSuccess(Boolean finished) throws Exception {
    }

    @Override
    protected boolean isOpened() {
        return false;
    }
}
