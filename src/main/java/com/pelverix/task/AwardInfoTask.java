/*
 * Fetches award info for the given name through the injected BookApi, passing false as the second
 * argument on each call; run() returns the result typed as Object.
 */
package com.pelverix.task;

import android.content.Context;

import api.BookApi;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.model.resp.AwardInfo;

/**
 * 得到排行榜
 * 
 *
 */
public class AwardInfoTask extends BaseTask {

	@Inject
	BookApi mainDataSource;

	private String name;

	@Override
	protected Object run() throws Exception {
		return loadAward();
	}

	public AwardInfoTask(Context context, String name) {
		super(context);
		this.name = name;
	}

	protected AwardInfo loadAward() throws Exception {
		return mainDataSource.getBookAwardInfo(name, false);
	}
}
