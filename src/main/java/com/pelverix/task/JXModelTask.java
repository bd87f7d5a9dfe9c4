/*
 * Fetches a JXModel page for an item through BookApi. By default it calls getJingxuanTagInfo with
 * the type. After setAlternate(true), it calls getJingxuanTagInfoByFree, which takes no type.
 * setAlternate returns the task for chaining and must be called before the task runs.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.model.JXModel;

import api.BookApi;

public class JXModelTask extends BaseTask<JXModel> {

	public JXModelTask(Context context, int type, int itemId, int pageNo) {
		super(context);
		this.type = type;
		this.itemId = itemId;
		this.pageNo = pageNo;
	}

	@Inject
	BookApi readerApi;
	private int type;
	private int itemId;
	private int pageNo;
	private boolean alternate = false;

	public JXModelTask setAlternate(boolean alternate) {
		this.alternate = alternate;
		return this;
	}

	protected JXModel fetchJXModel() throws Exception {
		JXModel result = null;
		if (alternate) {
			result = readerApi.getJingxuanTagInfoByFree(itemId, pageNo);
		} else {
			result = readerApi.getJingxuanTagInfo(type, itemId, pageNo);
		}
		return result;
	}

	@Override
	protected JXModel run() throws Exception {
		return fetchJXModel();
	}

	public int getItemId() {
		return itemId;
	}
	

}
