/*
 * Sends an account, password and token to the user API's phone registration call and returns its
 * Boolean result; the getters give the same inputs back to the result handler.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;

public class CredentialLoginTask extends BaseTask<Boolean> {

    @Inject
    api.UserApi userApi;

    String account;
    String password;
    String token;

    public CredentialLoginTask(Context context, String account, String password, String token) {
        super(context);
        this.account = account;
        this.password = password;
        this.token = token;
    }

    @Override
    protected Boolean run() throws Exception {
        return checkCredentials();
    }

    /**
     * No local validation happens, so null or empty values go straight to the API.
     */
    protected Boolean checkCredentials() throws Exception {
        return userApi.registerByTel(account, password, token);
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }

    public String getToken() {
        return token;
    }
}
