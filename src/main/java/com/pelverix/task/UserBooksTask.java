/*
 * Loads the signed-in user's category books from the server, using the account name as the user
 * id.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import api.UserApi;
import com.pelverix.model.Book;

import java.util.List;

public class UserBooksTask extends AccountAuthenticatedTask<List<Book>> {
	
	@Inject
	UserApi serverApi;
	
	public UserBooksTask(Context context) {
		super(context);
	}
	
	@Override
	public CHECK_LOGIN_LEVEL getCheckLoginLevel() {
		return CHECK_LOGIN_LEVEL.NORMAL;
	}

	@Override
	protected List<Book> run(Account account) throws Exception {
		return loadUserBooks(account);
	}

	protected List<Book> loadUserBooks(Account account) throws Exception {
		String userId=account.name;
		// An empty account name throws before any server call; a null account would already fail
		// on account.name.
		if(StringUtil.isEmpty(userId)){
			throw new Exception("userId is null");
		}
		return serverApi.getUserCategoryBooks(userId);
	}

}
