/*
 * Loads one page of book items and chooses the API call by the runtime type of reqType. The type
 * comes from the second constructor or from setReqType(); with the first constructor it must be
 * set before the task runs, or loading throws. getPage() lets the caller match a result to the
 * requested page.
 */
package com.pelverix.task;

import android.content.Context;

import api.BookApi;
import api.UserApi;
import com.google.inject.Inject;
import com.pelverix.activity.NewBookListActivity;
import com.pelverix.base.BaseTask;
import com.pelverix.enums.BookReqType;
import com.pelverix.enums.CollectReqType;
import com.pelverix.enums.LabelHolder;
import com.pelverix.enums.VIPReqType;
import com.pelverix.model.BookItemResult;

/**
 * 得到某一类书task
 * 
 * 
 */
public class BookItemListTask extends BaseTask {

	@Inject
	BookApi mainDataSource;

	private String keyword;

	private Object reqType;

	private int page;

	@Override
	protected Object run() throws Exception {
		return loadBookItems();
	}

	public Object getReqType() {
		return reqType;
	}

	public void setReqType(Object reqType) {
		this.reqType = reqType;
	}

	public BookItemListTask(Context context, String keyword, int page) {
		super(context);
		this.keyword = keyword;
		this.page = page;
	}

	public BookItemListTask(Context context, Object reqType, String keyword,
			int page) {
		super(context);
		this.keyword = keyword;
		this.reqType = reqType;
		this.page = page;
	}

	protected BookItemResult loadBookItems() throws Exception {
		BookItemResult result = null;
		// A null type fails with IllegalArgumentException instead of returning a silent null.
		if (reqType == null) {
			throw new IllegalArgumentException("The type is null");
		}
		if (reqType instanceof BookReqType) {
			return mainDataSource.getBooksByReqType(
					(BookReqType) reqType, keyword, page);
		}
		if (reqType instanceof VIPReqType) {
			return this.mainDataSource.getVipBooksByConditions(page,
					(VIPReqType) reqType, keyword);
		}
		// List params are chosen by mode: 0 loads books for the tag held in keyword, 1 loads a VIP
		// zone rank list, and any other mode returns null.
		if (reqType instanceof NewBookListActivity.ListParams) {
			NewBookListActivity.ListParams listParams = (NewBookListActivity.ListParams) reqType;
			switch (listParams.mode) {
				case 0:
					return this.mainDataSource.getBooksByBookTag(keyword, page);
				case 1:
					return mainDataSource.getVipZoneRankList(keyword, page);
				default:
					return result;
			}
		}
		// The collected-books request uses only the page; keyword plays no part for this type.
		if (reqType instanceof CollectReqType) {
			return this.mainDataSource.getCollectedBooks(page);
		}
		if (reqType instanceof LabelHolder) {
			return new UserApi()
					.getBookTailRecommendMore(((LabelHolder) reqType).getLabel(), page);
		}
		// A type not matched above also returns null.
		return result;
	}

	public int getPage() {
		return page;
	}

}
