/*
 * Implements the Android account authenticator for an account type equal to the app's package
 * name. Adding an account and updating credentials both answer with an intent to the login screen
 * that carries the token type and the framework's response object, so the login screen can report
 * its result back. getAuthToken looks at the stored password: an empty one leads to a login
 * intent, while a non-empty one returns a fixed token and clears the stored password. Editing
 * properties and confirming credentials return null, every feature check answers false, and
 * account removal is always allowed.
 */
package com.pelverix.account;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.core.sdk.core.LogUtil;
import com.pelverix.activity.LoginActivityNew;
import com.pelverix.base.SupperApplication;

/**
 * Account authenticator that sends the user to the login screen when an account or token is needed.
 */
public class LoginAuthenticator extends AbstractAccountAuthenticator implements AccountTypeProvider {
	
	private final static String TAG = LoginAuthenticator.class.getSimpleName();
	// AccountManager has no public key for the token type; the login screen gets it under this name
	private final static String KEY_AUTHTOKEN_TYPE = "authtokenType";
	
	/**
	 * Used to build the login intents and, through its application context, to get the
	 * AccountManager.
	 */
	private Context context = null;
		
	public LoginAuthenticator(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
		return null;
	}

	@Override
	public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures,
			Bundle options) throws NetworkErrorException {
		LogUtil.d(TAG, "addAccount()");
		Intent intent = new Intent(context, LoginActivityNew.class);
		intent.putExtra(KEY_AUTHTOKEN_TYPE, authTokenType);
		intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
		// Copies the caller's origin value only when it is present. AccountUtils.obtainAccount
		// fills it with the calling activity's from-address or its class name.
		if(options != null && options.containsKey("_s_from_m_address_e_")){
			intent.putExtra("_s_from_m_address_e_", options.getString("_s_from_m_address_e_"));
		}
		Bundle bundle = new Bundle();
        // The framework launches the intent stored under KEY_INTENT instead of receiving an
        // account at once.
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
	} 
	
	@Override
	public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) throws NetworkErrorException {
		return null;
	}

	@Override
	public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) throws NetworkErrorException {
		LogUtil.d(TAG, "getAuthToken()");
		Bundle result = new Bundle();
		// Only token requests whose type equals the package name are served; any other type gets
		// back an empty bundle.
		if (getAccountType().equals(authTokenType)) {
			final AccountManager manager = AccountManager.get(context.getApplicationContext());
			String password = manager.getPassword(account);
			// A null or empty saved password means the user has to log in again, so the result
			// holds the login intent instead of a token.
			if (TextUtils.isEmpty(password)) {
				Intent intent = createLoginIntent(response);
				result.putParcelable(AccountManager.KEY_INTENT, intent);
			} else {
				final String authToken;
				try {
					authToken = fetchAuthToken();
				} catch (Exception e) {
					LogUtil.e(TAG, "Authorization retrieval failed", e);
					// Wrapped in NetworkErrorException because that is the checked exception this
					// override is allowed to throw.
					throw new NetworkErrorException(e);
				}
				// An empty token also falls back to the login screen.
				if (authToken == null || TextUtils.isEmpty(authToken)) {
					Intent intent = createLoginIntent(response);
					result.putParcelable(AccountManager.KEY_INTENT, intent);
				} else {
					result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name );
					result.putString(AccountManager.KEY_ACCOUNT_TYPE, getAccountType() );
					result.putString(AccountManager.KEY_AUTHTOKEN, authToken);
					// Clearing the password makes the token one-shot: a first call with password
					// "x" returns the fixed token, and a second call for the same account finds no
					// password and gets the login intent.
					manager.clearPassword(account);
				}
			}
		} 
		return result;
	}
	
	private Intent createLoginIntent(AccountAuthenticatorResponse response) {
		Intent intent = new Intent(context, LoginActivityNew.class);
		// Unlike addAccount, this intent always passes the account type as the token type and
		// ignores the caller's value.
		intent.putExtra(KEY_AUTHTOKEN_TYPE, getAccountType());
		intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
		return intent;
	}
	// Returns a fixed token; no server is contacted
	private String fetchAuthToken() throws Exception {
		return "HelloServer";
	}

	@Override
	public String getAuthTokenLabel(String authTokenType) {
		// The label is the account type for the supported token type and null for any other type.
		return getAccountType().equals(authTokenType) ? getAccountType() : null;
	}

	@Override
	public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options)
			throws NetworkErrorException {
		Intent intent = new Intent(context, LoginActivityNew.class);
        intent.putExtra(KEY_AUTHTOKEN_TYPE, authTokenType);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        // Fills in the account name on the login screen when the name is not empty.
        if(!TextUtils.isEmpty(account.name)) intent.putExtra("user_name",account.name);
        final Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
	}

	@Override
	public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) throws NetworkErrorException {
		final Bundle result = new Bundle();
        // Answers false whatever features are asked for.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
	}

	@Override
	public String getAccountType() {
		// The package name serves as the account type, the same value AccountUtils uses and the
		// token-type checks above compare against.
		return SupperApplication.getInstance().getPackageName();
	}

	@Override
	public Bundle getAccountRemovalAllowed(AccountAuthenticatorResponse response, Account account) {
		final Bundle result = new Bundle();
        // Removal is allowed for every account.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, true);
        return result;
	}

}
