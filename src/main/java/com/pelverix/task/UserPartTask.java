/*
 * Fetches the account balance as a UserPart1 from UserApi.getBalance. The result is null when
 * there is no account or the account name is empty.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import api.UserApi;
import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.model.UserPart1;

public class UserPartTask extends AccountAuthenticatedTask<UserPart1> {
    @Inject
    UserApi userApi;

    public UserPartTask(Context context) {
        super(context);

    }

    protected UserPart1 loadUserPart(Account account) throws Exception {
        if (account == null || StringUtil.isEmpty(account.name)) {
            return null;
        }
        // The account name only gates the call; getBalance is called without arguments.
        UserPart1 userPart1 = userApi.getBalance();
        return userPart1;
    }

    @Override
    public CHECK_LOGIN_LEVEL getCheckLoginLevel() {
        return CHECK_LOGIN_LEVEL.NORMAL;
    }

    @Override
    protected UserPart1 run(Account account) throws Exception {
        return loadUserPart(account);
    }
}
