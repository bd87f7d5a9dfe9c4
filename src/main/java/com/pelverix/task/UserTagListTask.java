/*
 * An authenticated task at the NORMAL login level. It uses the account name as the user ID to
 * fetch that user's category strings through UserApi.getUserCategories, and it overrides isOpened
 * to return false.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;

import api.UserApi;

import java.util.List;

/**
 * 加载用户分类列表
 */
public class UserTagListTask extends AccountAuthenticatedTask<List<String>> {

    public UserTagListTask(Context context) {
        super(context);
    }

    @Override
    public CHECK_LOGIN_LEVEL getCheckLoginLevel() {
        return CHECK_LOGIN_LEVEL.NORMAL;
    }

    @Inject
    UserApi userService;

    @Override
    protected List<String> run(Account account) throws Exception {
        return loadUserTags(account);
    }

    protected List<String> loadUserTags(Account account) throws Exception {
        List<String> list = null;
        // The account name serves as the user ID. A blank name throws before any request is made.
        String userId = account.name;
        if (StringUtil.isEmpty(userId)) {
            throw new Exception("userId is null");
        }
        list = userService.getUserCategories(userId);
        return list;
    }

    @Override
    protected boolean isOpened() {
        return false;
    }

}
