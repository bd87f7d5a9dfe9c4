/*
 * Loads the purchase records stored locally for the account name supplied by the authenticated
 * base task, after the normal login check, and returns them as the task result.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.db.BuyRecordDao;
import com.pelverix.model.BuyRecord;

import java.util.List;

public class LoadBuyRecordsTask extends AccountAuthenticatedTask {
	
	@Inject
	BuyRecordDao buyRecordDao;
	
	@Override
	protected Object run(Account t) throws Exception {
		return loadBuyRecords(t);
	}

	/**
	 * 构造方法
	 * @param context
	 */
	public LoadBuyRecordsTask(Context context) {
		super(context);
	}
	
	/**
	 * 加载用户购买书籍记录
	 */
	protected List<BuyRecord> loadBuyRecords(Account t) throws Exception{
		// The account name serves as the user id, as in the purchase task.
		String userID = t.name;
		List<BuyRecord> buyRecords = buyRecordDao.getBuyRecordsByUser(userID);
		return buyRecords;
	}

	@Override
	public CHECK_LOGIN_LEVEL getCheckLoginLevel() {
		return CHECK_LOGIN_LEVEL.NORMAL;
	}

}
