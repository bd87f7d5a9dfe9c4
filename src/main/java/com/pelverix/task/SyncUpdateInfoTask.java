/*
 * Creates missing update records for books that have a read record and a status of 101 or 102.
 * Each such book without an UpdateExtraInfo is given one, seeded with its cached chapter count
 * from DownloadOnLineFreeBookTask. UpdateExtraInfoDao.loadCache runs before the lookups. A failure
 * for one book is printed and does not stop the rest. The result is always null, and isOpened
 * returns false.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.db.BookDao;
import com.pelverix.db.ReadRecordDao;
import com.pelverix.db.UpdateExtraInfoDao;
import com.pelverix.model.Book;
import com.pelverix.model.UpdateExtraInfo;
import com.pelverix.task.online.DownloadOnLineFreeBookTask;

import java.util.List;

public class SyncUpdateInfoTask extends BaseTask {

	@Inject
	BookDao bookDao;
	@Inject
	ReadRecordDao bookIdDao;

	public SyncUpdateInfoTask(Context context) {
		super(context);
	}

	protected Void syncUpdateInfo() throws Exception {
		// The cache is loaded before any getByBookId lookup below.
		UpdateExtraInfoDao.loadCache();
		UpdateExtraInfo updateExtraInfo = null;
		List<String> bookIds = bookIdDao.getReadBookIds();
		List<Book> books = bookDao.getBooksByIdsAndStatus(bookIds, new int[] { 101, 102 });
		if (books == null || books.size() == 0) {
			return null;
		}
		for (Book b : books) {
			try {
				updateExtraInfo = UpdateExtraInfoDao.getByBookId(b.getBookID());
				if (updateExtraInfo == null) {
					int ct = DownloadOnLineFreeBookTask.getCachedChapterCount(b.getBookID());
					// Books with no cached chapters get no record here.
					if (ct > 0) {
						updateExtraInfo = UpdateExtraInfo.getInstance(b.getBookID(), ct);
						UpdateExtraInfoDao.save(updateExtraInfo);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	protected Object run() throws Exception {
		return syncUpdateInfo();
	}

	@Override
	protected boolean isOpened() {
		return false;
	}
}
