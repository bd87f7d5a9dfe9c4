/*
 * Reports an ad click for the given install-app item through UserApi, sending the item id, the
 * device IMEI and the logged-in user's id, and returns the server's string reply.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.PhoneUtil;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.model.InstallAppItem;
import com.pelverix.model.User;
import com.pelverix.util.AppPreferences;

import api.UserApi;

public class InstallAppSubmitTask extends BaseTask<String> {
	
	@Inject
	UserApi service;
	
	private InstallAppItem appItem;

	public InstallAppSubmitTask(Context context,InstallAppItem appItem) {
		super(context);
		this.appItem=appItem;
	}
	
	@Override
	protected String run() throws Exception {
		return submitInstallApp();
	}
	
	protected String submitInstallApp() throws Exception {
		User user = AppPreferences.getUser();
		// Without a stored user the task fails with a log-in-first message before the IMEI read or
		// any network call.
		if(user==null){
			throw new Exception("请先登录!");
		}
		String imei=PhoneUtil.getIMEI(getContext());
		return service.reportAdClick(appItem.getId(), imei, user.getUserID());
	}

	public InstallAppItem getAppItem() {
		return appItem;
	}
	
	
	
	
	

}
