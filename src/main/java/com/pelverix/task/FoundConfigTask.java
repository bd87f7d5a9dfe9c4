package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.model.resp.LstFoundConfig;

import java.util.List;

import api.UserApi;

/**
 * 获取发现配置
 * 
 */
public class FoundConfigTask extends BaseTask {

	@Inject
	UserApi service;

	public FoundConfigTask(Context context) {
		super(context);
	}

	@Override
	protected Object run() throws Exception {
		return loadFoundConfigs();
	}

	protected List<LstFoundConfig.Group> loadFoundConfigs() throws Exception {
		// Throws if getFoundConfigs returns null; the exception reaches the task's error path.
		return service.getFoundConfigs().getConfigs();
	}

}
