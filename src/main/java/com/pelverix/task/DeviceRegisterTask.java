/*
 * Sends a validation code request through UserApi and returns the API's boolean result. The
 * request carries the app's device id and the value given at construction.
 */
package com.pelverix.task;

import android.content.Context;

import api.UserApi;
import com.core.sdk.utils.NetworkUtil;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.base.SupperActivity;

/**
 * 发送短信验证消息
 * 
 * 
 */
public class DeviceRegisterTask extends BaseTask<Boolean> {

	@Inject
	UserApi remoteApi;

	private String deviceId = null;

	@Override
	protected Boolean run() throws Exception {
		return submit();
	}

	public DeviceRegisterTask(Context context, String deviceId) {
		super(context);
		this.deviceId = deviceId;
	}

	protected Boolean submit() throws Exception {
		// Connectivity is checked first, so an offline device fails at once with an exception and
		// no request is attempted.
		if (!NetworkUtil.isAvailable(getContext())) {
			throw new Exception("网络不畅通");
		}
		return remoteApi.sendValidCode(SupperActivity.getDeviceId(getContext()),
				this.deviceId);
	}

	public String getDeviceId() {
		return deviceId;
	}
}
