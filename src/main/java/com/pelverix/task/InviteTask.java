/*
 * Fetches invite info through the injected user API and requires the normal login level. A null
 * account yields a null result without calling the API, and the account itself is never sent.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.model.InviteInfo;

import api.UserApi;

public class InviteTask extends AccountAuthenticatedTask<InviteInfo>{

    @Inject
    UserApi service;

    public InviteTask(Context context) {
        super(context);
    }

    @Override
    protected InviteInfo run(Account account) throws Exception {
        return loadInviteInfo(account);
    }

    @Override
    public CHECK_LOGIN_LEVEL getCheckLoginLevel() {
        return CHECK_LOGIN_LEVEL.NORMAL;
    }

    protected InviteInfo loadInviteInfo(Account acccount) throws Exception {
        if(acccount==null){
            return null;
        }

        return service.getInviteInfo();
    }
}
