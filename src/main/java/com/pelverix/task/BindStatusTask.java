package com.pelverix.task;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;

import com.core.sdk.dialog.ProxyOnDismissListener;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.base.SupperActivity;
import com.pelverix.exception.UserNeverLoginedException;

/**
 * Makes sure a user is logged in (the login screen opens when there is none) and hands over the
 * user's id; callers then look at the stored user's phone binding. With needRealUser a temporary
 * user does not pass.
 */
public class BindStatusTask extends AccountAuthenticatedTask<Object> {

    private final boolean needRealUser;

    public BindStatusTask(Context context) {
        this(context, false);
    }

    public BindStatusTask(Context context, boolean needRealUser) {
        super(context);
        this.needRealUser = needRealUser;
    }

    @Override
    protected Object run(Account account) throws Exception {
        // The account name is the user id that onSuccess(String) receives.
        return account.name;
    }

    @Override
    public CHECK_LOGIN_LEVEL getCheckLoginLevel() {
        // HIGH is what refuses a temporary user; NORMAL lets one pass.
        return needRealUser ? CHECK_LOGIN_LEVEL.HIGH : CHECK_LOGIN_LEVEL.NORMAL;
    }

    @Override
    protected void onSuccess(Object userId) throws Exception {
        // run always returns the account name, a String, so this cast holds.
        onSuccess((String) userId);
    }

    protected void onSuccess(String userId) throws Exception {
    }

    /**
     * When not null, a refused login is told in a dialog whose closing calls this back (e.g. a
     * page that needs the login closes itself).
     */
    protected ProxyOnDismissListener.DialogCloseCallBack getOnDialogCloseListener() {
        return null;
    }

    @Override
    protected void onException(Exception e) throws RuntimeException {
        ProxyOnDismissListener.DialogCloseCallBack callBack = getOnDialogCloseListener();
        // Only a refused login, with a callback and an Activity context, gets the dialog. Every
        // other error goes to the default handling.
        if (e instanceof UserNeverLoginedException && callBack != null && getContext() instanceof Activity) {
            SupperActivity.showConfirmDialog((Activity) getContext(), "提示", e.getMessage(), "关闭", callBack, null);
            return;
        }
        super.onException(e);
    }
}
