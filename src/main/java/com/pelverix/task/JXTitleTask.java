/*
 * Fetches advert content from the remote BookApi, always passing the fixed argument 1, and returns
 * it as a JXTitle2; the task takes no parameters besides its context.
 */
package com.pelverix.task;

import android.content.Context;

import api.BookApi;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.model.JXTitle2;

/**
 * 得到精选task
 * 
 * 
 */
public class JXTitleTask extends BaseTask<JXTitle2> {

	@Inject
	BookApi mainDataSource;

	@Override
	protected JXTitle2 run() throws Exception {
		return loadJXTitle();
	}

	public JXTitleTask(Context context) {
		super(context);
	}

	protected JXTitle2 loadJXTitle() throws Exception {
		return mainDataSource.getAdvertContent(1);
	}

}
