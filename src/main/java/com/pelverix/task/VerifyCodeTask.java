/*
 * Checks an SMS verification code for a phone number on the server. Returns true on success and
 * throws an exception with a message otherwise. On success the server's extra info is kept in
 * extendInfo for the caller to read afterwards.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.model.Result;
import com.pelverix.util.AppPreferences;

import java.util.Map;

import api.UserApi;

public class VerifyCodeTask extends BaseTask {

	private String code;

	@Inject
	UserApi apiService;

	public String phone;

	private String countryCode;

	public VerifyCodeTask(Context context, String countryCode,String phone, String code,int mode) {
		super(context);
		this.countryCode=countryCode;
		this.phone = phone;
		this.code = code;
		this.mode = mode;
	}

	private int mode;

	public Map<String, String> extendInfo = null;

	@Override
	protected Object run() throws Exception {
		return doVerify();
	}

	protected Boolean doVerify() throws Exception {

		// An empty country code defaults to "86", which also decides the validation call below.
		if(StringUtil.isEmpty(this.countryCode)){
			this.countryCode="86";
		}

		Result result = null;
		// Preferences pick one of two validation calls per country code; only the first sends the
		// country code.
		if(AppPreferences.isSmsEnabledFor(countryCode)){
			result = apiService.validateCodeByShareSdk(countryCode,phone, code,
					String.valueOf(mode));
		}else{
			result = apiService.validCodeByDaHan(code, phone, String.valueOf(mode));
		}

		if (result == null || result.getStatus() == null
				|| result.getStatus().trim().length() == 0) {
			throw new Exception("服务器返回异常");
		}
		// Example: status " 3 " trims to "3" and throws "验证码错误" (wrong code). Statuses 1 and 4
		// succeed; any unlisted code throws with the code and the message.
		String status = result.getStatus().trim();
		if (status.equals("1") || status.equals("4")) {
			extendInfo = result.getExtendInfo();
			return true;
		}
		if (status.equals("2")) {
			throw new Exception("未找到该用户");
		}
		if (status.equals("3")) {
			throw new Exception("验证码错误");
		}
		if (status.equals("99")) {
			throw new Exception("参数错误");
		}
		throw new Exception("错误代码:" + status + ",message="
				+ result.getMessage());
	}

	public int getMode() {
		return mode;
	}

	public Map<String, String> getExtendInfo() {
		return extendInfo;
	}

}
