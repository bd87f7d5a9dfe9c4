/*
 * Calls LoginTask2.syncVipInfo with an empty string and true when a user is stored locally but its
 * user ID is empty; otherwise it does nothing. The task always returns null.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.StringUtil;
import com.pelverix.base.BaseTask;
import com.pelverix.model.User;
import com.pelverix.util.AppPreferences;

public class UserIdCheckTask extends BaseTask<Void> {

    public UserIdCheckTask(Context context) {
        super(context);
    }

    protected Void checkUserId() throws Exception {
        User tmpUser = AppPreferences.getUser();
        if (tmpUser != null) {
            // The negated isNotEmpty is true for a null or empty user ID.
            if (!StringUtil.isNotEmpty(tmpUser.getUserID())) {
                LoginTask2.syncVipInfo("", true);
            }
        }
        return null;
    }

    @Override
    protected Void run() throws Exception {
        checkUserId();
        return null;
    }
}
