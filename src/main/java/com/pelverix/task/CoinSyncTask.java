/*
 * Asks the book API to reward a user on a channel, running as an account-authenticated task at the
 * NORMAL login check level. A coin value in the response is copied into the locally stored user,
 * which is then saved through UserDao.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.db.UserDao;
import com.pelverix.model.User;
import com.pelverix.util.AppPreferences;

import java.util.Map;

import api.BookApi;

public class CoinSyncTask extends AccountAuthenticatedTask {

    @Inject
    BookApi service;

    @Inject
    UserDao userDao;

    private String userId;

    private String channel;

    public CoinSyncTask(Context context, String _userId, String _channel) {
        super(context);
        this.userId = _userId;
        this.channel = _channel;
    }

    @Override
    protected Object run(Account account) throws Exception {
        return syncCoin(account);
    }

    protected Boolean syncCoin(Account account) throws Exception {
        Map<String, String> rspData = service.reward(userId, channel);
        // Only a null response gives false. Any other response returns true, even when it has no
        // coin key or the update below fails.
        if (rspData == null) {
            return false;
        }

        try {
            // The coin string is parsed as a float, so "12.5" becomes 12.5f. A non-numeric value
            // throws and is caught below, and the user is then not saved.
            if (rspData.containsKey("coin")) {
                User user = AppPreferences.getUser();
                if (user != null) {
                    user.setAndroidGoldNum(Float.parseFloat(rspData.get("coin")));
                    userDao.save(user);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public CHECK_LOGIN_LEVEL getCheckLoginLevel() {
        return CHECK_LOGIN_LEVEL.NORMAL;
    }
}
