package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.pelverix.account.AccountAuthenticatedTask;

/**
 * 确认已登录：没有账号时先进入登录，登录后 onSuccess
 */
public class CheckLoginTask extends AccountAuthenticatedTask<Void> {

    public CheckLoginTask(Context context) {
        super(context);
    }

    /**
     * There is nothing to do here, because the base class handles login before run is called.
     */
    @Override
    protected Void run(Account account) throws Exception {
        return null;
    }
}
