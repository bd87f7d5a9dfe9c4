package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.model.GoldBeanInfo;

import api.UserApi;

/**
 * Loads the gold bean account of the logged-in user (C3:api/User/GetBean).
 */
public class GoldBeanInfoTask extends AccountAuthenticatedTask<GoldBeanInfo> {

    @Inject
    UserApi service;

    public GoldBeanInfoTask(Context context) {
        super(context);
    }

    @Override
    protected GoldBeanInfo run(Account account) throws Exception {
        // The account is only required for login; this call sends no user id.
        return service.getGoldBean();
    }
}
