/*
 * Requests the current recharge discount from UserApi and stores it in AppPreferences when one
 * comes back; a failed request is printed and yields null, and a null result leaves the stored
 * value untouched.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.model.recharge.RecDiscount;
import com.pelverix.util.AppPreferences;

import api.UserApi;

public class RecDiscountTask extends BaseTask<RecDiscount> {
	
	@Inject
	UserApi service;

	public RecDiscountTask(Context context) {
		super(context);
	}
	
	@Override
	protected RecDiscount run() throws Exception {
		return loadRecDiscount();
	}
	
	protected RecDiscount loadRecDiscount() throws Exception {
		RecDiscount recDiscount = null;
		try {
			recDiscount=service.takeRechargeDiscount();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(recDiscount!=null){
			AppPreferences.setRecDiscount(recDiscount);
		}
		return recDiscount;
	}

}
