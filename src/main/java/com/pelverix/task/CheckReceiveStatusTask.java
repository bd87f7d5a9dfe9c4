package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;

import api.UserApi;

/**
 * Reads the user's first-recharge reward state: "0" not recharged, "1" recharged and not taken,
 * "2" taken.
 */
public class CheckReceiveStatusTask extends AccountAuthenticatedTask<String> {

    @Inject
    UserApi service;

    public CheckReceiveStatusTask(Context context) {
        super(context);
    }

    @Override
    protected String run(Account account) throws Exception {
        // The account name (the user's id) is sent, and the status string comes back unchanged for
        // callers to compare.
        return service.getFirstRechargeStatusValue(account.name);
    }
}
