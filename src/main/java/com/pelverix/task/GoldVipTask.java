/*
 * Buys VIP time with the user's gold coins. purchaseVip loads the local user for the account and
 * refuses when the balance is below the item's cost. It then asks the server to apply the
 * purchase, stores the returned VIP info and new gold balance locally, writes a purchase record
 * and returns the user.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import api.UserApi;
import com.pelverix.db.BuyRecordDao;
import com.pelverix.db.UserDao;
import com.pelverix.enums.UserType;
import com.pelverix.exception.GoldCoinTooLittleException;
import com.pelverix.model.BuyRecord;
import com.pelverix.model.User;
import com.pelverix.model.VipInfo;
import com.pelverix.model.VipRechargeItem;
import com.pelverix.util.AppPreferences;

public class GoldVipTask extends AccountAuthenticatedTask {

	private VipRechargeItem rechargeItem;
	
	@Inject
	UserApi userApi;
	
	@Inject
	UserDao userDao;
	
	@Inject
	BuyRecordDao buyRecordDao;
	
	public GoldVipTask(Context context,VipRechargeItem rechargeItem) {
		super(context);
		this.rechargeItem=rechargeItem;
	}
	
	@Override
	public CHECK_LOGIN_LEVEL getCheckLoginLevel() {
		return CHECK_LOGIN_LEVEL.NORMAL;
	}

	@Override
	protected Object run(Account account) throws Exception {
		return purchaseVip(account);
	}
	
	protected User purchaseVip(Account account) throws Exception {
		// Expects a non-null account; its name is used directly as the user id.
		String userId=account.name;

		User user= userDao.findByUserId(userId);
		if(user==null){
			throw new Exception("请先登录");
		}
		// The balance check is local: for example, 50 gold against a 100-gold item throws
		// GoldCoinTooLittleException before any server call.
		if(user.getAndroidGoldNum()<rechargeItem.getGoldNum()){
			throw new GoldCoinTooLittleException("余额不足，请先充值！");
		}
		UserType userType=user.isReallyTempUser()?UserType.temp:UserType.bind;
		VipInfo info= userApi.payVip(userId, rechargeItem.getGoldNum(),userType);
		// A null VipInfo leaves the local user unchanged, but a purchase record is still written
		// below.
		if(info!=null){
			AppPreferences.setVipInfo(info);
			user.setAndroidGoldNum(info.getGold());
			userDao.save(user);
		}

		try{
			// The record id joins gold and days, so 100 gold for 30 days gives "100_30"; failures
			// while saving the record are logged and do not fail the purchase.
			String id=rechargeItem.getGoldNum()+"_"+rechargeItem.getDayNum();
			String desc="购买VIP服务("+rechargeItem.getDayNum()+"天)";
			BuyRecord record=new BuyRecord(userId,id,rechargeItem.getGoldNum(),desc);
			buyRecordDao.saveBuyRecord(record);
		}catch (Exception e){
			e.printStackTrace();
		}

		return user;
	}
	
	public VipRechargeItem getRechargeItem() {
		return rechargeItem;
	}
}
