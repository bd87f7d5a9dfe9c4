/*
 * Loads one page of balance records for the signed-in account, 20 per page, and sorts each result
 * into three outcomes: an empty first page, the last page reached, or more pages possibly left.
 * Subclasses override the two empty hooks to react to these outcomes.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.model.BalanceInfo;
import com.pelverix.util.ValidationUtil;

import java.util.List;

import api.UserApi;

public class BalanceListTask extends AccountAuthenticatedTask {

	private int page;

	public BalanceListTask(Context context, int page) {
		super(context);
		this.page = page;
	}

	@Inject
	UserApi service;

	@Override
	protected Object run(Account account) throws Exception {
		return loadBalances(account);
	}

	/**
	 * The page size 20 here must match the threshold in checkLastPage, or the last-page check
	 * breaks.
	 */
	protected List<BalanceInfo> loadBalances(Account acccount) throws Exception {
		return service.getBalanceList(this.page, 20);
	}

	@Override
	protected void onSuccess(Object o) throws Exception {
		onBalancesLoaded((List<BalanceInfo>) o);
	}

	@Override
	public CHECK_LOGIN_LEVEL getCheckLoginLevel() {
		return CHECK_LOGIN_LEVEL.NORMAL;
	}

	/**
	 * The base success handling runs before the paging checks. An empty page 1 means there are no
	 * records at all, while an empty later page means the previous full page was the last one.
	 */
	protected void onBalancesLoaded(List<BalanceInfo> balances) throws Exception {
		super.onSuccess(balances);
		if (ValidationUtil.isNotEmpty(balances)) {
			checkLastPage(balances);
		} else {
			if (this.page == 1) {// 第一页即空
				onEmptyFirstPage();
			} else {// 其他页,空,代表,加载完成
				onLoadFinished();
			}
		}
	}

	/**
	 * 第一页为空时,执行
	 */
	protected void onEmptyFirstPage() {
	};

	/**
	 * 最后一页时,执行
	 */
	protected void onLoadFinished() {
	}

	protected void checkLastPage(List<BalanceInfo> balances) {
		// A short page ends paging. For example, 13 items means finished. Exactly 20 leaves paging
		// open, and if the next request comes back empty, onLoadFinished runs then.
		if (balances.size() < 20) {
			onLoadFinished();
		}
	}

	public int getPage() {
		return this.page;
	}

}
