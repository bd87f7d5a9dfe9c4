/*
 * Claims a welfare reward of a given type from the server and updates local share counters for the
 * account. claimReward remembers the login name and asks the server for the reward. For types 5
 * and 1, it updates the share count or share income record when a bean or coupon was granted and
 * that record is not yet finished. If the server reports a repeated claim, onException calls
 * revokeReward, which updates the same counters for the remembered login name.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.core.sdk.utils.StringUtil;
import com.pelverix.account.AccountAuthenticatedTask;
import api.UserApi;
import com.pelverix.exception.UserRepeatWelfareRewardException;
import com.pelverix.model.ShareInfo;
import com.pelverix.model.WelfareRewardInfo;
import com.pelverix.util.AppPreferences;

import javax.inject.Inject;

/**
 * 领取福利币
 */
public class WelfareRewardTask extends AccountAuthenticatedTask {

	private int rewardType;
	
	@Inject
	UserApi userApi;

	/**
	 * Captured in claimReward so that onException can still find the user after the server call
	 * fails.
	 */
	private String loginName;
	
	public WelfareRewardTask(Context context,int rewardType) {
		super(context);
		this.rewardType=rewardType;
	}
	
	@Override
	public CHECK_LOGIN_LEVEL getCheckLoginLevel() {
		return CHECK_LOGIN_LEVEL.NORMAL;
	}

	public int getRewardType() {
		return rewardType;
	}
	
	@Override
	protected Object run(Account account) throws Exception {
		return claimReward(account);
	}

	protected WelfareRewardInfo claimReward(Account account)throws Exception {
		// Set before the server call so it is available even when that call throws.
		this.loginName=account!=null?account.name:null;
		WelfareRewardInfo welfareRewardInfo= userApi.getWelfareReward(rewardType);
		if(account!=null){
			grantShareReward(welfareRewardInfo,account.name);
		}
		return welfareRewardInfo;
	}
	
	@Override
	protected void onException(Exception e) throws RuntimeException {
		super.onException(e);
		if (e instanceof UserRepeatWelfareRewardException) {
			// Runs after the base handler; any other exception gets only the base handling.
			revokeReward();
		}
	}

	private void grantShareReward(WelfareRewardInfo welfareRewardInfo,String userId){
		try {
			// Nothing is updated when the reward has no beans and no coupons or the user id is
			// empty; errors here are logged and do not fail the claim.
			if (welfareRewardInfo != null && (welfareRewardInfo.getBean() > 0 || welfareRewardInfo.getCoupon() > 0)
					&& !StringUtil.isEmpty(userId)) {
				if (rewardType == 5) {
					ShareInfo shareInfo = AppPreferences.getShareCountRecord();
					// A record already finished by task is left unchanged.
					if(shareInfo!=null&&shareInfo.isFinishedByTask()) {
						return;
					}
					AppPreferences.updateShareCount(userId);
				}
				if (rewardType == 1) {
					ShareInfo shareInfo = AppPreferences.getShareIncomeRecord(userId);
					if(shareInfo!=null&&shareInfo.isFinishedByTask()) {
						return;
					}
					AppPreferences.updateShareIncome(userId);
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	private void revokeReward(){
		// Does nothing when no login name was captured, as when claimReward ran without an
		// account.
		if (!StringUtil.isEmpty(loginName)) {
			if (rewardType == 5) {
				AppPreferences.updateShareCount(loginName);
			}
			if (rewardType == 1) {
				AppPreferences.updateShareIncome(loginName);
			}
		}
	}
}
