/*
 * An authenticated task at the HIGH login level. It returns the Boolean from
 * UserApi.receiveGoldBean, and the Account passed to run plays no part in the call.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.pelverix.account.AccountAuthenticatedTask;

import api.UserApi;

import javax.inject.Inject;

public class FlagQueryTask extends AccountAuthenticatedTask<Boolean> {

    public FlagQueryTask(Context context) {
        super(context);
    }

    @Inject
    UserApi userService;

    @Override
    protected Boolean run(Account account) throws Exception {
        return loadFlag(account);
    }

    protected Boolean loadFlag(Account account) throws Exception {
        // The false default is replaced by the call's result. An exception from the call goes up
        // to the caller.
        Boolean result = false;
        result = userService.receiveGoldBean();
        return result;
    }

    @Override
    public CHECK_LOGIN_LEVEL getCheckLoginLevel() {
        return CHECK_LOGIN_LEVEL.HIGH;
    }

}
