/*
 * Android service that hands the account framework the login authenticator's binder and creates
 * the authenticator the first time a matching bind arrives.
 */
package com.pelverix.account;

import android.accounts.AccountManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AccountAuthenticatorService extends Service {

    private LoginAuthenticator authenticator = null;

    public AccountAuthenticatorService() {

    }


    @Override
    public IBinder onBind(Intent intent) {
        IBinder ret = null;
        // Only the authenticator intent action gets a binder; any other action makes onBind return
        // null.
        if (intent.getAction().equals(AccountManager.ACTION_AUTHENTICATOR_INTENT)) ret = getAuthenticator().getIBinder();
        return ret;
    }


    private LoginAuthenticator getAuthenticator() {
        // Created once and then reused, so every matching bind returns the same authenticator's
        // binder.
        if (authenticator == null) authenticator = new LoginAuthenticator(this);
        return authenticator;
    }
}
