/*
 * Fetches one page of posts for a forum through the injected user API, passing the forum id, page
 * index, page size and sort key given at construction. The typed result avoids casts, and
 * getForumId lets a caller match a finished result to the forum it asked for.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.model.CommunityHomePagePostResult;

import api.UserApi;

public class CommunityPostTask extends BaseTask<CommunityHomePagePostResult> {

	@Inject
	UserApi service;

	private int forumId;
	private int pageIndex;
	private int pageSize;
	private String sortKey;

	public CommunityPostTask(Context context, int forumId, int pageIndex,
			int pageSize, String sortKey) {
		super(context);
		this.forumId = forumId;
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
		this.sortKey = sortKey;
	}

	@Override
	protected CommunityHomePagePostResult run() throws Exception {
		return loadPosts();
	}

	protected CommunityHomePagePostResult loadPosts() throws Exception {
		return service.getCommunityPosts(forumId, pageIndex, pageSize, sortKey);
	}

	public int getForumId() {
		return forumId;
	}
}
