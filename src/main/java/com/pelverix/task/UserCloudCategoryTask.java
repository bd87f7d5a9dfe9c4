/*
 * Fetches the user's cloud shelf categories from UserApi.getCategory and returns the result
 * unchanged. It runs as an account task that needs HIGH login level, but the account passed to
 * loadCategories is not sent with the request.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.model.resp.UserCloudCategoryResult;

import api.UserApi;

public class UserCloudCategoryTask extends AccountAuthenticatedTask {


    @Inject
    UserApi service;

    @Override
    protected Object run(Account account) throws Exception {
        return loadCategories(account);
    }

    public UserCloudCategoryTask(Context context) {
        super(context);
    }


    protected UserCloudCategoryResult loadCategories(Account account) throws Exception {
        return service.getCategory();
    }

    @Override
    public CHECK_LOGIN_LEVEL getCheckLoginLevel() {
        return CHECK_LOGIN_LEVEL.HIGH;
    }
}
