/*
 * Fetches the top section of the community home page through the injected user API. It returns a
 * typed result, so callers receive CommunityHomePageInfo without a cast.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.model.CommunityHomePageInfo;

import api.UserApi;

public class CommunityHomeTask extends BaseTask<CommunityHomePageInfo> {

	@Inject
	UserApi service;

	public CommunityHomeTask(Context context) {
		super(context);
	}

	@Override
	protected CommunityHomePageInfo run() throws Exception {
		return loadHomePage();
	}

	protected CommunityHomePageInfo loadHomePage() throws Exception {
		return service.getCommunityHomeTop();
	}
}
