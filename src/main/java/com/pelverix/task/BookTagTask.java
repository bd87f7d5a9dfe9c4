/*
 * Fetches the tag list for one category through the injected book API. The last result is kept in
 * a field so that getTags can read it after the task has run.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.model.JXBookTagInfo;

import java.util.List;

import api.BookApi;

public class BookTagTask extends BaseTask{

	@Override
	protected Object run() throws Exception {
		return loadTags();
	}

	@Inject
	BookApi service;
	
	private List<JXBookTagInfo> tags;
	
	/**
	 * The default 2 is always overwritten by the constructor.
	 */
	private int categoryId=2;
	
	public BookTagTask(Context context, int categoryId) {
		super(context);
		this.categoryId=categoryId;
	}

	protected List<JXBookTagInfo> loadTags() throws Exception {
		tags=service.getPreferentialCards(categoryId);
		return tags;
	}
	
	/**
	 * Returns null until loadTags has finished.
	 */
	public List<JXBookTagInfo> getTags() {
		return tags;
	}
	
}
