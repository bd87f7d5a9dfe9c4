/*
 * Sends a verification code, operation type and phone number through the user API, then updates
 * local state on success. For Set, it saves the user and writes the code as the account password,
 * but only when the number matches the stored one. For Bind, it stores the number, sets a hash for
 * temporary users, saves, and logs an analytics event. run returns the API result.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.core.sdk.utils.MD5Util;
import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.db.UserDao;
import com.pelverix.model.User;
import com.pelverix.util.AppPreferences;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import api.UserApi;

public class BindTelVerificationCodeToBindTask extends BaseTask {
	@Inject
	UserApi verificationService;

	@Inject
	UserDao userDao;

	private String verificationCode = "";

	private Operate_Type operateType = Operate_Type.none;

	private String tel = "";

	/**
	 * Only the two-argument constructor fills this; when it is empty, the logged-in user's ID is
	 * sent instead.
	 */
	private String phone = "";

	public static enum Operate_Type {
		/**
		 * Values do not follow declaration order: Register is 1 and Set is 2.
		 */
		Bind(0), Set(2), Register(1), none(100);
		int value;

		private Operate_Type(int value) {
			this.value = value;
		}

	}

	protected Boolean verifyAndBind() throws Exception {
		User user = AppPreferences.getUser();
		// With an empty phone and a logged-in user, the user ID is the identifier; with no user,
		// the empty phone itself is sent.
		boolean flag = verificationService.changePassword(StringUtil.isEmpty(phone) && user != null ? user.getUserID() : phone, verificationCode, operateType, tel);
		// 设置成功且手机号与当前用户一致时，把新密码写入本地账户
		if (flag && user != null && !user.isTempUser() && operateType == Operate_Type.Set && StringUtil.isNotEmpty(tel)
				&& StringUtil.isNotEmpty(verificationCode)) {
			// An empty stored number never matches, so the password is then left untouched.
			String existTel = StringUtil.replaceTrim_R_N(user.getTel());
			String newTel = StringUtil.replaceTrim_R_N(tel);
			if(StringUtil.isNotEmpty(existTel) && existTel.equals(newTel)){
				try {
					// A failed save is swallowed, so the account password below is still updated.
					userDao.save(user);

				} catch (Exception e) {}
				AccountManager manager = AccountManager.get(getContext());
				Account account = super.getLoginedAccount(manager);
				// With no logged-in account only the local save happens.
				if (account != null) {
					manager.setPassword(account, verificationCode);
					manager.setUserData(account, "pwd", verificationCode);
				}
			}
		}
		if (flag && operateType == Operate_Type.Bind && user != null) {
			boolean needUpdateUser = false;
			if (StringUtil.isNotEmpty(this.tel)) {
				user.setTel(tel);
				needUpdateUser = true;
			}
			if (user.isTempUser()) {
				user.setLgaxy(MD5Util.toUpperCaseMd5(user.getUserID()));
				needUpdateUser = true;
			}
			// A non-temporary user given an empty number is not saved.
			if (needUpdateUser) userDao.save(user);
			if (user.isTempUser()) MobclickAgent.onEventValue(getContext(), "BIND_PHONE_NUMBER_BY_TEMP_USER", new HashMap<>(), 1);
		}
		return flag;
	}

	@Override
	protected Object run() throws Exception {
		return verifyAndBind();
	}

	public String getTel() {
		return tel;
	}

	public String getVerificationCode() {
		return verificationCode;
	}

	public Operate_Type getOperateType() {
		return operateType;
	}

	public BindTelVerificationCodeToBindTask(Context context, String verificationCode, Operate_Type operateType, String tel) {
		super(context);
		this.verificationCode = verificationCode;
		this.operateType = operateType;
		this.tel = tel;
	}

	public BindTelVerificationCodeToBindTask(Context context, String phone, String verificationCode) {
		super(context);
		this.phone = phone;
		this.operateType = Operate_Type.Bind;
		this.verificationCode = verificationCode;
		this.tel = phone;
	}
}
