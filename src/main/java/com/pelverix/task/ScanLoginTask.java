/*
 * Confirms a scanned login code for the authenticated account. It picks the endpoint, builds a
 * ':::'-joined string of account name, login password, scan code and route, encrypts it with
 * AES256Cipher, and submits the result together with the scan code through UserApi. The task
 * requires the HIGH login check level.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.sytaria.lz77.LZ77;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.StringUtil;
import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.util.AES256Cipher;

import api.UmengConfigService;
import api.UserApi;

import java.util.Map;

public class ScanLoginTask extends AccountAuthenticatedTask<Boolean> {
	
	@Inject
	UserApi service;
	
	String scanCode;
	
	public ScanLoginTask(Context context,String scanCode) {
		super(context);
		this.scanCode=scanCode;
	}

	@Override
	protected Boolean run(Account account) throws Exception {
		return loginWithScanCode(account);
	}
	
	protected Boolean loginWithScanCode(Account account) throws Exception {
		String url="https://www.reader.example/WebApi/Scan/Login";
		// The endpoint is overridden by the scan_code_login_url key of the cached
		// all_intent_search_url JSON object; a missing key, a blank value or unparseable JSON
		// keeps the built-in URL.
		String urlPath = UmengConfigService.readCachedText(getContext(), "all_intent_search_url");
		if(StringUtil.isNotEmpty(urlPath)){
			try {
				Map<String,String> urlMap=GsonUtil.getGson().fromJson(urlPath,TypeToken.getParameterized(Map.class,String.class,String.class).getType());
				if(urlMap!=null && StringUtil.isNotEmpty(urlMap.get("scan_code_login_url"))){
					url=urlMap.get("scan_code_login_url");
				}
			} catch (Exception e) {

			}
		}
		String admin=account.name;
		String password=getLoginPwd();
		// The route string travels inside the encrypted payload whichever endpoint is chosen.
		String rule="/WebApi/Scan/Login";
		StringBuilder sb=new StringBuilder();
		sb.append(admin).append(":::").append(password).append(":::").append(scanCode).append(":::").append(rule);
		String paramsEncode = AES256Cipher.AES_Encode(sb.toString(), LZ77.k1());
		return service.submitParamWithCookie(url, paramsEncode,scanCode);
	}
	
	@Override
	public CHECK_LOGIN_LEVEL getCheckLoginLevel() {
		return CHECK_LOGIN_LEVEL.HIGH;
	}
}
