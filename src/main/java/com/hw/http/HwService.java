/*
 * Requests payment order data from the backend. Each method posts form parameters and returns the
 * map from the reply's ReturnJSON, and any exception is rethrown as a plain Exception whose
 * message is prefixed.
 */
package com.hw.http;

import com.google.gson.reflect.TypeToken;
import com.pelverix.model.Result;
import com.pelverix.model.recharge.RecDiscount;
import com.pelverix.util.AppPreferences;

import java.util.Map;

import service.PayHttpService;

public class HwService extends PayHttpService{

	/**
	 * Starts from the recharge parameters for the current user. It adds RechargeConfigId, and adds
	 * IsDiscount as "true" or "false" only when a discount is stored.
	 */
	public Map<String,String> getRechargeInfo(String rechargeConfigId) throws Exception{
		try {
			Map<String, String> params=PayHttpService.getGenericParamsByRecharge(AppPreferences.getUser().getUserID());
			params.put("RechargeConfigId", rechargeConfigId);
			RecDiscount discount=AppPreferences.getRecDiscount();
			if(discount!=null){
				params.put("IsDiscount",String.valueOf(discount.isValid()));
			}
			
			Result<Map<String, String>> result=post("https://api.bookshop.example/webapi/Order/CreateHuaWeiOrder", params, new TypeToken<Result<Map<String, String>>>(){}.getType());
			if (result!=null) {
				return result.getReturnJSON();
			}
		} catch (Exception e) {
			// The new Exception keeps only the message text, not the original exception as its
			// cause.
			throw new Exception("huawei pay:"+e.getMessage());
		}
		// Reached only when post returns null. It is thrown outside the try, so it is not
		// rewrapped with the prefix.
		throw new IllegalStateException("huawei pay req failed.");
	}
	
	/**
	 * Posts the caller's params unchanged.
	 */
	public Map<String,String> getOpenVipInfo(Map<String, String> params) throws Exception{
		try {
			Result<Map<String, String>> result=post("https://api.bookshop.example/Api/Order/CreateHuaWeiPayVipOrder", params, new TypeToken<Result<Map<String, String>>>(){}.getType());
			if (result!=null) {
				return result.getReturnJSON();
			}
		} catch (Exception e) {
			throw new Exception("huawei pay:"+e.getMessage());
		}
		throw new IllegalStateException("huawei pay req failed.");
	}

}
