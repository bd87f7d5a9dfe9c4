/*
 * Changes the nickname of the authenticated account on the server and, only when the server
 * accepts it, copies the new nickname into the locally stored User found by that account name.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.db.UserDao;
import com.pelverix.model.User;

import api.UserApi;

public class NickNameUpdateTask extends AccountAuthenticatedTask {
	
	@Inject
	UserApi service;
	@Inject
	UserDao userDao;
	
	String accountName;
	String nickName;

	public NickNameUpdateTask(Context context,String accountName,String nickName) {
		super(context);
		this.accountName=accountName;
		this.nickName=nickName;
	}
	
	@Override
	protected Object run(Account account) throws Exception {
		return updateNickName(account);
	}
	
	protected Boolean updateNickName(Account account) throws Exception {
		// The account supplied to run replaces the constructor's accountName, so the constructor
		// value is not what gets sent.
		this.accountName=account.name;
		boolean modifyResult=service.modifyNickName(this.accountName,this.nickName);
		if(modifyResult){
			User user=userDao.findByUserId(this.accountName);
			// With no local user row the server change stands and nothing is saved locally, yet
			// the task still returns true.
			if(user!=null){
				user.setNickName(this.nickName);
				userDao.save(user);
			}
		}
		return modifyResult;
	}
	
	public String getNickName() {
		return nickName;
	}

	@Override
	public CHECK_LOGIN_LEVEL getCheckLoginLevel() {
		return CHECK_LOGIN_LEVEL.NORMAL;
	}

}
