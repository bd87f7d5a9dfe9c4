/*
 * Fetches the server config model from BookApi and stores it in AppPreferences when it is
 * non-null; the task result is null whenever it completes, so the config is reachable only through
 * AppPreferences.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.model.ServerConfigModel;
import com.pelverix.util.AppPreferences;

import api.BookApi;

public class ServerConfigRefreshTask extends BaseTask {
	
	@Inject
	BookApi configService;
	
	public ServerConfigRefreshTask(Context context) {
		super(context);
	}

	@Override
	public Object run() throws Exception {
		return refreshServerConfig();
	}
	
	@Override
	protected boolean isOpened() {
		return false;
	}
	
	public Void refreshServerConfig() throws Exception{
		ServerConfigModel model = configService.getServerConfig();
		if(model!=null){
			AppPreferences.setServerConfigModel(model);
		}
		return null;
	}

}
