package com.pelverix.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AccountsException;
import android.accounts.AuthenticatorDescription;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.os.Bundle;

import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AccountUtils {
    /**
     * These two flags cache the authenticator check for the life of the process and are not
     * synchronized.
     */
    private static boolean conflictChecked = false;
	private static boolean hasConflict = false;
	
    /**
     * Returns an {@link Account} object for an active account, prompting the user to create one if necessary. The
     * method blocks and waits until account is added or the process is canceled.
     * 
     * @param manager
     *            account manager
     * @param activity
     *            activity to use when prompting the user for an account; cannot be null
     * @return user account
     * @throws IOException
     *             error while obtaining the account
     * @throws AccountsException
     *             error while obtaining the account
     * @throws OperationCanceledException
     *             if the request was canceled for any reason, including the user canceling
     * @throws AuthenticatorConflictException
     *             if the authenticator for this account type does not belong to this package, or no account can be read
     * @throws IllegalArgumentException
     *             if activity is null
     */
	public static Account obtainAccount(final AccountManager manager, final Activity activity) throws IOException, AccountsException {
        if (activity == null) throw new IllegalArgumentException("Activity cannot be null");
        if (activity.isFinishing()) throw new OperationCanceledException();
        try {
            // Fails unless the registered authenticator for this account type comes from this
            // package, so no other app's login screen is shown.
            if (!hasAuthenticatorConflict(manager)) throw new AuthenticatorConflictException();
            Bundle bundle = new Bundle();
            // The caller's address is passed to the login screen so it can tell where the request
            // came from.
            if(activity instanceof SupperActivity){
            	bundle.putString("_s_from_m_address_e_", ((SupperActivity)activity).getFromAddress() );
            }else{
            	bundle.putString("_s_from_m_address_e_", activity.getClass().getName() );
            }
            // Loops until an account exists; each pass that finds none opens the add-account flow
            // and waits for it, then reads the accounts again.
            while (true) {
            	Account[] accounts = getAccounts(manager);
            	if (accounts.length == 0) {
	                AccountManagerFuture<Bundle> future = manager.addAccount(getAccountType(), null, null, bundle, activity, null,
                                                                             null);
                    // Blocks until the login flow ends; a user cancel surfaces as
                    // OperationCanceledException and leaves the loop.
                    Bundle result = future.getResult();
                    continue;
                }
                // With several accounts, the first one returned by the manager is used.
                return accounts[0];
            }
        }
        catch (OperationCanceledException e) {
            throw e;
        }
        catch (AccountsException e) {
            throw e;
        }
        catch (AuthenticatorConflictException e) {
            throw e;
        }
        catch (Exception e) {
            throw e;
        }
    }
	
	/**
	 * Checks whether the first authenticator registered for this app's account type belongs to this package.
	 * The result is cached after the first call.
	 *
	 * @param manager
	 * @return true if the authenticator belongs to this package, false otherwise
	 */
	public static boolean hasAuthenticatorConflict(final AccountManager manager) {
		// After the first call the cached answer is returned, even if authenticators are installed
		// or removed later.
		if(conflictChecked)
			return hasConflict;
		
		AuthenticatorDescription googleAuthenticator = null;
		AuthenticatorDescription[] authenticators = manager.getAuthenticatorTypes();
		if (authenticators != null && authenticators.length > 0)
			for (AuthenticatorDescription authenticator : authenticators)
				if (authenticator != null && getAccountType().equals(authenticator.type)) {
					googleAuthenticator = authenticator;
					break;
				}
		// When no authenticator matches the type, hasConflict keeps its default of false.
		if(googleAuthenticator != null)
			hasConflict = getAccountType().equals(googleAuthenticator.packageName);
		conflictChecked = true;
		return hasConflict;
	}
	
	/**
	 * Returns an array of active {@link Account}s of this app's type on the device, or an empty array if there are none.
	 *
	 * @param manager
	 * @return accounts
	 * @throws OperationCanceledException
	 * @throws AuthenticatorException
	 * @throws IOException
	 */
	public static Account[] getAccounts(final AccountManager manager) throws OperationCanceledException, AuthenticatorException, IOException {
		AccountManagerFuture<Account[]> future = manager.getAccountsByTypeAndFeatures(getAccountType(), null, null, null);
		Account[] accounts = future.getResult();
		// A null or empty result becomes an empty array, so callers can check the length without a
		// null check.
		if (accounts != null && accounts.length > 0)
			return filterAccountsWithPassword(manager, accounts);
		else
			return new Account[0];
	}
	
	public static Account getFirstAccount(AccountManager manager) throws OperationCanceledException, AuthenticatorException, IOException{
		// Unlike getAccounts, this neither filters by password access nor waits on a future; it
		// returns null when there is no account.
		Account[] accounts = manager.getAccountsByType(getAccountType());
		if(accounts == null || accounts.length == 0){
			return null;
		}
		return accounts[0];
	}
	
	private static Account[] filterAccountsWithPassword(final AccountManager manager, final Account[] accounts) throws AuthenticatorConflictException {
		boolean hasSecurityErrors = false;
		List<Account> filtered = new ArrayList<Account>(accounts.length);
		// Reading the password is used as a probe; a SecurityException means this app may not read
		// that account, so it is dropped.
		for (Account account : accounts) {
		    try {
		        manager.getPassword(account);
		        filtered.add(account);
		    }
		    catch (SecurityException e) {
		        hasSecurityErrors = true;
		    }
		}
		// Throws only when every account was dropped for a security error; an input that yields an
		// empty list without such errors gives an empty array.
		if (filtered.isEmpty() && hasSecurityErrors)
		    throw new AuthenticatorConflictException();
		else
		    return filtered.toArray(new Account[filtered.size()]);
	}
	
	private static String getAccountType() {
		return SupperApplication.getInstance().getPackageName();
	}
	
	private static class AuthenticatorConflictException extends IOException {
		private static final long serialVersionUID = 1L;
	}
}
