/*
 * Queries VIP books through the book API by request type, user id and count, all set at
 * construction, and returns the BookItemResult; getCount lets the result handler read back the
 * requested count.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.enums.VIPReqType;
import com.pelverix.model.BookItemResult;

public class VipBookTask extends BaseTask {

	@Inject
	api.BookApi bookApi;

	private VIPReqType reqType;
	private String userId;

	private int count;

	public VipBookTask(Context context, VIPReqType reqType, String userId, int count) {
		super(context);
		this.reqType = reqType;
		this.userId = userId;
		this.count = count;
	}

	@Override
	protected Object run() throws Exception {
		return queryVipBooks();
	}

	protected BookItemResult queryVipBooks() throws Exception {
		return bookApi.getVipBooksByConditions(count, reqType, userId);
	}

	public int getCount() {
		return count;
	}
}
