/*
 * Account-bound task that asks UserApi whether the welfare gold-bean reward is received and
 * records the answer under the account name in AppPreferences.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.util.AppPreferences;

import api.UserApi;

import javax.inject.Inject;

public class CheckLoginTask2 extends AccountAuthenticatedTask {

    @Override
    public CHECK_LOGIN_LEVEL getCheckLoginLevel() {
        return CHECK_LOGIN_LEVEL.NORMAL;
    }

    @Override
    protected Object run(Account account) throws Exception {
        return this.checkLogin(account);
    }

    @Inject
    UserApi service;

    public CheckLoginTask2(Context context) {
        super(context);
    }

    protected Boolean checkLogin(Account account) throws Exception {
        boolean result=service.isReceive();
        // The answer is stored as the text "true" or "false". A false answer leaves the window
        // status as it was, because only a true answer writes it.
        AppPreferences.setWelfareGoldBeanReceiveStatus(account.name,result+"");
        if(result) {
            AppPreferences.setWelfareGoldBeanWindowStatus(account.name,true);
        }
        return result;
    }
}
