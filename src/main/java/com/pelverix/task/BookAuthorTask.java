/*
 * Fetches one page of an author's book listing through the injected user API, passing the author
 * name, page number and sort order given at construction. getPageNum lets a caller tell which page
 * a finished result belongs to.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.model.BookAuthorResult;

import api.UserApi;

public class BookAuthorTask extends BaseTask {
	
	@Override
	protected Object run() throws Exception {
		return loadAuthorResult();
	}
	@Inject
	UserApi service;
	
	private String authorName;
	private int pageNum;
	
	private String sortOrder;
	
	public BookAuthorTask(Context context, String authorName, int pageNum, String sortOrder) {
		super(context);
		this.authorName=authorName;
		this.pageNum=pageNum;
		this.sortOrder=sortOrder;
	}
	
	/**
	 * The arguments pass through unchanged, so null or empty values are left to the API.
	 */
	protected BookAuthorResult loadAuthorResult() throws Exception{
		return service.getBookAuthor(authorName, pageNum, sortOrder);
	}

	public int getPageNum() {
		return pageNum;
	}
	
}
