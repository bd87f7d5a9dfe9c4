/*
 * Claims the monthly free coins for the locally stored user. It returns the server's coin count,
 * -2 when there is no user id, or -1 when the last claim (outside debug mode) was less than 30
 * days ago.
 */
package com.pelverix.task;

import android.content.Context;

import api.UserApi;
import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.model.AppContast;
import com.pelverix.model.User;
import com.pelverix.util.AppPreferences;

public class FreeCoinTask extends BaseTask<Integer> {
    @Inject
    UserApi userApi;

    public FreeCoinTask(Context context) {
        super(context);
    }

    protected Integer claimCoins() throws Exception {
        User user = AppPreferences.getUser();
        String uid = null;
        if (user != null) {
            uid = user.getUserID();
        }

        if (StringUtil.isEmpty(uid)) {
            return -2;
        }

        // Outside debug mode, only one claim per 30 days
        if (!AppContast.isDebugModel()) {
            long lastTime = AppPreferences.getUidLong(uid);
            long diff = System.currentTimeMillis() - lastTime;
            // Math.abs makes a stored time in the future block the claim as well. The window is
            // 2,592,000,000 ms, computed in long arithmetic because it does not fit in an int.
            if (Math.abs(diff) < 30L * 24 * 3600 * 1000) {
                return -1;
            }
        }

        int coins = userApi.getMonthPrefer();
        // The claim time is saved only after getMonthPrefer returns; if it throws, nothing is
        // stored and the next run can try again.
        AppPreferences.setUidLong(uid, System.currentTimeMillis());
        return coins;
    }

    @Override
    protected Integer run() throws Exception {
        Integer freeCoins = claimCoins();
        return freeCoins;
    }
}
