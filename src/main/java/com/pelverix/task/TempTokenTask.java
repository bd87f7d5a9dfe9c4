/*
 * Requests a temporary token for the locally stored user's id. The latest non-null token is kept
 * in a static cache shared by all instances. The result is null when no user is stored or the id
 * is empty.
 */
package com.pelverix.task;

import android.content.Context;

import api.UserApi;
import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.model.User;
import com.pelverix.model.temp.TempToken;
import com.pelverix.util.AppPreferences;

public class TempTokenTask extends BaseTask<TempToken> {
    /**
     * Guards every read and write of cachedToken, so threads calling the static accessors see the
     * latest token set.
     */
    private static final Object tokenLock = new Object();
    @Inject
    UserApi userApi;
    private static TempToken cachedToken = null;

    public static void setCachedToken(TempToken token) {
        synchronized (tokenLock) {
            cachedToken = token;
        }
    }

    public static TempToken getCachedToken() {
        synchronized (tokenLock) {
            return cachedToken;
        }
    }

    public TempTokenTask(Context context) {
        super(context);
    }

    protected TempToken loadToken() throws Exception {
        TempToken tempToken = null;
        // Falls back to a directly built UserApi when the injected field is still null.
        if (this.userApi == null) {
            this.userApi = new UserApi();
        }
        User u = AppPreferences.getUser();
        if (u != null) {
            String uid = u.getUserID();
            if (!StringUtil.isEmpty(uid)) {
                tempToken = userApi.getTokenForUid(uid);
                // A null response leaves the previously cached token in place.
                if (tempToken != null) {
                    setCachedToken(tempToken);
                }
            }
        }
        return tempToken;
    }

    @Override
    protected TempToken run() throws Exception {
        return loadToken();
    }
}
