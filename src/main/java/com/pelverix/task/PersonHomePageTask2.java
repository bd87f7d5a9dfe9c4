/*
 * Fetches the home-page details of the given user through UserApi.getUserDetail. An empty userId
 * throws before any request is made.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.model.PersonHomePageUserInfo;

import api.UserApi;

public class PersonHomePageTask2 extends BaseTask {

	private String userId;

	public PersonHomePageTask2(Context context, String userId) {
		super(context);
		this.userId = userId;
	}

	@Inject
	UserApi userService;

	@Override
	protected Object run() throws Exception {
		return loadUserInfo();
	}

	protected PersonHomePageUserInfo loadUserInfo() throws Exception {

		// Fails fast so no request is sent without an ID.
		if (StringUtil.isEmpty(userId)) {
			throw new Exception("userId is null");
		}
		return userService.getUserDetail(userId);
	}

}
