/*
 * Downloads the logged-in account's reading progress from the server and merges it into local read
 * records. Each server entry overwrites the book's local record only when the local overall
 * progress is not greater than the server's. Books without a local record get a new one. Returns
 * true if at least one entry was handled without an exception, and false when credentials are
 * missing or the server returns nothing.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.core.ReadRecord;
import com.pelverix.db.ReadRecordDao;
import com.pelverix.model.UpdateProgressParam;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import api.UserApi;

public class ProgressDownloadTask extends AccountAuthenticatedTask<Boolean> {
	@Inject
	ReadRecordDao readRecordDao;

	@Inject
	UserApi apiService;

	public ProgressDownloadTask(Context context) {
		super(context);
	}

	@Override
	public boolean isSingleTask() {
		return true;
	}

	protected Boolean applyProgress(Account account) throws Exception {
		boolean isLoaded = false;
		String uName = account.name;
		// Both the account name and the stored login password are required.
		if (StringUtil.isEmpty(uName) || StringUtil.isEmpty(getLoginPwd())) {
			return false;
		}
		List<UpdateProgressParam> prTmps = apiService.getProgressBooksByUser(
				account.name, getLoginPwd());
		if (prTmps == null) {
			return false;
		}
		if (prTmps.size() == 0) {
			return false;
		}
		List<ReadRecord> allReadRecords = this.readRecordDao
				.getAllReadRecords();
		// Entries are processed from the last returned to the first.
		Collections.reverse(prTmps);

		// Works only as a set of book ids that already have a local record; every value is null.
		Map<String, ?> readRecordMap = new HashMap();
		for (ReadRecord record : allReadRecords) {
			record.setUserId(uName);
			readRecordMap.put(record.getBookID(), null);
		}
		int sCount = 0;// 成功数量统计
		for (UpdateProgressParam prTmp : prTmps) {
			try {
				ReadRecord localReadRecord = null;
				if (!readRecordMap.containsKey(prTmp.getBookid())) {
					localReadRecord = ReadRecord.getInstance(prTmp.getBookid());
				} else {
					localReadRecord = this.readRecordDao
							.getLastReadRecord(prTmp.getBookid());
				}
				// Example: local 40 against server 55 is overwritten with the server's chapter and
				// percentages, while local 70 is kept. Equal values also overwrite.
				if (localReadRecord.getProgressOfAll() <= prTmp
						.getTotalPercent()) {
					localReadRecord.setBookID(prTmp.getBookid());
					localReadRecord.setChapterIndex(prTmp.getChapter());
					localReadRecord.setUserId(uName);
					localReadRecord.setProgressOfAll(prTmp.getTotalPercent());
					localReadRecord.setProgressOfChapter(prTmp
							.getPerInChapter());
					this.readRecordDao.saveReadRecord(localReadRecord);
				}

				prTmp.setSid(prTmp.getBookid() + uName);
				prTmp.setUserId(uName);
				// Counted whether or not the record was overwritten. An entry that throws is
				// printed and not counted.
				sCount++;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		isLoaded = sCount > 0;
		return isLoaded;
	}

	@Override
	protected Boolean run(Account account) throws Exception {
		return applyProgress(account);
	}

	@Override
	protected boolean isOpened() {
		return false;
	}

	@Override
	public CHECK_LOGIN_LEVEL getCheckLoginLevel() {
		return CHECK_LOGIN_LEVEL.HIGH;
	}
}
