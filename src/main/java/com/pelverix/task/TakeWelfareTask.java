/*
 * An authenticated task at the HIGH login level. It claims one welfare by ID through
 * UserApi.takeWelfare and returns the TakeWelfareResult. The Account passed to run is not used in
 * the request.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.model.TakeWelfareResult;

import api.UserApi;

public class TakeWelfareTask extends AccountAuthenticatedTask {

    /**
     * Sent unchanged, and kept so it can be read through getWelfareId.
     */
    private int welfareId;

    public TakeWelfareTask(Context context, int welfareId) {
        super(context);
        this.welfareId = welfareId;
    }

    @Inject
    UserApi userService;

    @Override
    protected Object run(Account account) throws Exception {
        return takeWelfare(account);
    }

    protected TakeWelfareResult takeWelfare(Account account) throws Exception {
        TakeWelfareResult result = userService.takeWelfare(welfareId);
        return result;
    }

    public int getWelfareId() {
        return welfareId;
    }

    @Override
    public CHECK_LOGIN_LEVEL getCheckLoginLevel() {
        return CHECK_LOGIN_LEVEL.HIGH;
    }

}
