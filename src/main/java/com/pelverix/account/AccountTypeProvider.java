/*
 * Declares the single method that supplies the account type an authenticator serves.
 */
package com.pelverix.account;

public interface AccountTypeProvider {

	public String getAccountType();
}
