package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.model.UserWeekReadTimeResult;

import api.UserApi;

/**
 * Loads the logged-in user's reading time of this week (U:GetWeekReadTimes).
 */
public class LoadReadTimeTask extends AccountAuthenticatedTask<UserWeekReadTimeResult> {

    @Inject
    UserApi service;

    public LoadReadTimeTask(Context context) {
        super(context);
    }

    @Override
    protected UserWeekReadTimeResult run(Account account) throws Exception {
        // Login is ensured first; the call itself takes no user id.
        return service.getUserWeekReadTimes();
    }
}
