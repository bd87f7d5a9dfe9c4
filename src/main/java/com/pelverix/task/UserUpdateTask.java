/*
 * An authenticated task at the NORMAL login level. It saves newValue as the user category for the
 * account named in run, and returns the Boolean from UserApi.saveUserCategory.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;

import api.UserApi;

public class UserUpdateTask extends AccountAuthenticatedTask<Boolean> {

    /**
     * Sent unchanged as the category value.
     */
    String newValue;

    public UserUpdateTask(Context context, String newValue) {
        super(context);
        this.newValue = newValue;
    }

    @Override
    public CHECK_LOGIN_LEVEL getCheckLoginLevel() {
        return CHECK_LOGIN_LEVEL.NORMAL;
    }

    @Inject
    UserApi userService;

    @Override
    protected Boolean run(Account account) throws Exception {
        return updateUser(account);
    }

    protected Boolean updateUser(Account account) throws Exception {
        Boolean result = false;
        String userId = account.name;
        // A blank account name throws before the update request is sent.
        if (StringUtil.isEmpty(userId)) {
            throw new Exception("userId is null");
        }
        result = userService.saveUserCategory(userId, newValue);
        return result;
    }

}
