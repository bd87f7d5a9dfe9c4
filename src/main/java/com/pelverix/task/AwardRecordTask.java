/*
 * Fetches one page of award records for a name through the injected BookApi, with the flag, page
 * and size fixed at construction.
 */
package com.pelverix.task;

import android.content.Context;

import api.BookApi;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.model.AwardRecordResult;

/**
 * 得到投票记录
 * 
 * 
 */
public class AwardRecordTask extends BaseTask<AwardRecordResult> {

	@Inject
	BookApi mainDataSource;

	private boolean flag;

	private String name;

	private int page;

	private int size;

	@Override
	protected AwardRecordResult run() throws Exception {
		return loadRecords();
	}

	public AwardRecordTask(Context context, String name, boolean flag,
			int page, int size) {
		super(context);
		this.name = name;
		this.flag = flag;
		this.page = page;
		this.size = size;
	}

	protected AwardRecordResult loadRecords() throws Exception {
		return mainDataSource.getBookAwardList(name, flag, page, size);
	}

	/**
	 * Exposes the requested page so the caller can match a result to the page it asked for.
	 */
	public int getPage() {
		return page;
	}
}
