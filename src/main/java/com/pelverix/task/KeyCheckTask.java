/*
 * Sends the key given at construction to UserApi.checkKey and returns its Boolean verdict as the
 * untyped task result.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;

import api.UserApi;

public class KeyCheckTask extends BaseTask {

	@Inject
	UserApi service;

	/**
	 * Public and not final, so the key sent is whatever the field holds when run executes.
	 */
	public String key;

	public KeyCheckTask(Context context,String key) {
		super(context);
		this.key=key;
	}

	@Override
	protected Object run() throws Exception {
		return checkKey();
	}

	protected Boolean checkKey() throws Exception {
		return service.checkKey(key);
	}

	public String getKey() {
		return key;
	}
}
