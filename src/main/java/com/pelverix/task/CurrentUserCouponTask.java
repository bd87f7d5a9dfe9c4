/*
 * Calls UserApi.sign for the user saved in AppPreferences and returns the Coupon. If no user is
 * saved, or the user ID is empty, it returns null without any request.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.model.Coupon;
import com.pelverix.model.User;
import com.pelverix.util.AppPreferences;

import api.UserApi;

public class CurrentUserCouponTask extends BaseTask {

	public CurrentUserCouponTask(Context context) {
		super(context);
	}

	private String userId;

	@Inject
	UserApi userService;

	@Override
	protected Object run() throws Exception {
		return loadCoupon();
	}

	protected Coupon loadCoupon() throws Exception {
		Coupon coupon = null;
		User user = AppPreferences.getUser();
		if (user == null) {
			return coupon;
		}
		// Stored before the emptiness check, so getUserId can return an empty ID even when no
		// request was made.
		userId = user.getUserID();
		if (StringUtil.isEmpty(userId)) {
			return coupon;
		}
		coupon = userService.sign(userId);
		return coupon;
	}

	public String getUserId() {
		return userId;
	}

}
