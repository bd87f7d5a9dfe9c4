package com.pelverix.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.db.UserDao;
import com.pelverix.exception.UserNeverLoginedException;
import com.pelverix.model.User;
import com.pelverix.util.AppPreferences;

/**
 * A task that needs a logged-in account. Before run(Account) the account is looked up; when there
 * is none and the task was started from an Activity, the login flow is opened and awaited. HIGH
 * tasks also refuse a temporary (unbound) user.
 */
public abstract class AccountAuthenticatedTask<T> extends BaseTask<T> {

    public enum CHECK_LOGIN_LEVEL {
        /**
         * Any account of the app will do, a temporary user included.
         */
        NORMAL,
        /**
         * Needs a real (registered or bound) user.
         */
        HIGH
    }

    @Inject
    protected UserDao userDao;

    private Account account;

    public AccountAuthenticatedTask(Context context) {
        super(context);
    }

    protected abstract T run(Account account) throws Exception;

    public CHECK_LOGIN_LEVEL getCheckLoginLevel() {
        return CHECK_LOGIN_LEVEL.NORMAL;
    }

    /**
     * The id of the user the task runs for: the stored user's id.
     */
    public String getUserId() {
        // Read from AppPreferences on each call, independent of the AccountManager account.
        User user = AppPreferences.getUser();
        return user == null ? null : user.getUserID();
    }

    /**
     * Final so subclasses cannot skip the account check; their work goes in run(Account).
     */
    @Override
    protected final T run() throws Exception {
        AccountManager manager = AccountManager.get(getContext());
        Account found = AccountUtils.getFirstAccount(manager);
        // The login flow opens only when the task's context is an Activity. From any other
        // context, a missing account fails at once.
        if (found == null && getContext() instanceof Activity) {
            found = AccountUtils.obtainAccount(manager, (Activity) getContext());
        }
        if (found == null) {
            throw new UserNeverLoginedException("请先登录");
        }
        // The level check reads the stored user from AppPreferences, not the account found above.
        if (getCheckLoginLevel() == CHECK_LOGIN_LEVEL.HIGH) {
            User user = AppPreferences.getUser();
            if (user == null || user.isReallyTempUser()) {
                throw new UserNeverLoginedException("请先登录");
            }
        }
        // Stored only once every check passes, so getLoginPwd gives null before run or after a
        // failed check.
        this.account = found;
        return run(found);
    }

    /**
     * The password of the account the task runs with: the account's password, or its "pwd" user data
     * when the password is empty.
     */
    protected String getLoginPwd() {
        if (account == null) {
            return null;
        }
        AccountManager manager = AccountManager.get(getContext());
        String pwd = manager.getPassword(account);
        // A blank password also falls back to the "pwd" user data, which may itself be null.
        if (pwd == null || pwd.trim().length() == 0) {
            pwd = manager.getUserData(account, "pwd");
        }
        return pwd;
    }
}
