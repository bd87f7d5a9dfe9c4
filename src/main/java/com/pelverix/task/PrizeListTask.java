/*
 * Fetches the prize list from UserApi.getSignPrizes and returns it untyped from run, since the
 * class extends the raw BaseTask.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.model.Prize;

import api.UserApi;

import java.util.List;

public class PrizeListTask extends BaseTask {
	
	@Inject
	UserApi service;
	
	public PrizeListTask(Context context) {
		super(context);
	}
	
	@Override
	protected Object run() throws Exception {
		return loadPrizes();
	}
	
	protected List<Prize> loadPrizes() throws Exception {
		return service.getSignPrizes();
	}

}
