/*
 * Removes the currently logged-in account from the Android AccountManager, then clears the book-id
 * cache, and returns whether the removal happened. The lower-cased name of the account it found is
 * kept for callers through getAccountName.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.base.SupperApplication;
import com.pelverix.db.UserDao;

public class ClearOldAccountTask extends BaseTask<Boolean> {

    @Inject
    UserDao userDao;

    /**
     * Stays "unknow" when no logged-in account is found, or when the lookup fails before the name
     * is read.
     */
    private String accountName = "unknow";

    public ClearOldAccountTask(Context context) {
        super(context);
    }

    @Override
    protected Boolean run() throws Exception {
        return cleanOldAccount();
    }

    protected Boolean cleanOldAccount() throws Exception {
        boolean flag = false;
        // A failure in lookup or removal is only printed, so the result stays false while the
        // cache clear below still runs.
        try {
            AccountManager am = AccountManager.get(SupperApplication.getInstance());
            Account account = getLoginedAccount(am);
            if (account != null) {
                accountName = StringUtil.toLowerCase(account.name);
                flag = removeOldAccount(am, account, userDao);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        BookListCachingTask.clearBookIdCache();
        return flag;
    }

    public String getAccountName() {
        return accountName;
    }
}
