/*
 * Takes no parameters, so each run asks the community API afresh. The Integer comes straight from
 * the API without any change.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;

import api.CommunityApi;

/**
 * 消息中心未读消息数Task,
 *
 */
public class CountTask extends BaseTask<Integer> {

	@Override
	protected Integer run() throws Exception {
		return loadCount();
	}

	public CountTask(Context context) {
		super(context);
	}

	@Inject
	CommunityApi service;

	protected Integer loadCount() throws Exception {
		return service.getUnreadMessageCount();
	}

}
