/*
 * Fetches the balance from UserApi, writes the coin and coupon counts into the stored current user
 * and saves it through UserDao, then, unless notify was turned off, calls LoginTask2.syncVipInfo
 * for the account. The result is the user from AppPreferences, whether or not it was updated.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.db.UserDao;
import com.pelverix.model.User;
import com.pelverix.model.UserPart1;
import com.pelverix.util.AppPreferences;

import api.UserApi;

public class UserCoinSyncTask extends BaseTask<User> {

	@Inject
	UserDao userDao;

	@Inject
	UserApi service;

	private final String account;

	boolean notify=true;

	public UserCoinSyncTask(Context context,String account) {
		super(context);
		this.account = account;
	}

	@Override
	protected User run() throws Exception {
		return loadUserCoins();
	}

	protected User loadUserCoins() throws Exception {
		UserPart1 resultObject = service.getBalance();
		User currentUser=AppPreferences.getUser();
		if (resultObject!=null) {
			// The coin count arrives as a string; a non-numeric value throws NumberFormatException
			// and fails the task before anything is saved.
			int coinNum = Integer.parseInt(resultObject.getCoin());
			int coupon = resultObject.getCoupon();
			if(currentUser!=null){
				currentUser.setAndroidGoldNum(coinNum);
				currentUser.setExtra1(coupon+"");
				userDao.save(currentUser);
			}
			if(notify){
				LoginTask2.syncVipInfo(this.account,true);
			}
		}
		return currentUser;
	}

	public String getAccount() {
		return account;
	}

	@Override
	public boolean isSingleTask() {
		return true;
	}

	public boolean getNotify() {
		return notify;
	}
	
	/**
	 * Returns this for chaining, e.g. new UserCoinSyncTask(context, name).setNotify(false) runs
	 * the balance sync without the VIP sync.
	 */
	public UserCoinSyncTask setNotify(boolean notify) {
		this.notify = notify;
		return this;
	}

	@Override
	protected boolean isOpened() {
		return false;
	}
}
