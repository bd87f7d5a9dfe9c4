/*
 * Asks the injected UserApi for a boolean flag through getTimeExchangeCoupon and returns it
 * unchanged as the task result.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;

import api.UserApi;

public class FlagQueryTask2 extends BaseTask<Boolean> {
	
	@Inject
	UserApi service;

	public FlagQueryTask2(Context context) {
		super(context);
	}

	@Override
	protected Boolean run() throws Exception {
		return queryFlag();
	}
	
	protected Boolean queryFlag() throws Exception {
		return service.getTimeExchangeCoupon();
	}

}
