/*
 * Requests a WeChat web payment page for a recharge amount and returns its HTML. requestWxPayHtml
 * returns null when no user is stored in AppPreferences. Otherwise it sends the amount, the
 * WxPayAppWap method and, when a discount record exists, whether that discount is valid, and
 * returns the HTML of the created order.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import api.UserApi;
import com.pelverix.model.User;
import com.pelverix.model.recharge.RecDiscount;
import com.pelverix.util.AppPreferences;

import java.util.HashMap;
import java.util.Map;

public class WxWebPayTask extends AccountAuthenticatedTask {

	private String money;

	@Inject
	UserApi userApi;
	
	public WxWebPayTask(Context context,float money) {
		super(context);
		// The float is kept as its string form, so 6f becomes "6.0" and is sent as Money.
		this.money=String.valueOf(money);
	}

	@Override
	protected Object run(Account account) throws Exception {
		return requestWxPayHtml(account);
	}
	
	protected String requestWxPayHtml(Account account) throws Exception{
		User user= AppPreferences.getUser();
		if(user==null){
			return null;
		}
		Map<String ,Object> params=new HashMap<>();
		RecDiscount recDiscount= AppPreferences.getRecDiscount();
		// IsDiscount is left out entirely when no discount record is stored, instead of being sent
		// as false.
		if(recDiscount!=null){
			params.put("IsDiscount",String.valueOf(recDiscount.isValid()));
		}
		params.put("Money",money);
		params.put("PayMethod","WxPayAppWap");
		return userApi.createAppWapOrder(params).getHtml();
	}
	
	@Override
	public CHECK_LOGIN_LEVEL getCheckLoginLevel() {
		return CHECK_LOGIN_LEVEL.NORMAL;
	}
}
