/*
 * Loads all book groups from the local database and fills in each group's book count from a map of
 * counts per group.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.db.BookDao;
import com.pelverix.db.BookGroupDao;
import com.pelverix.model.BookGroup;

import java.util.List;
import java.util.Map;

/**
 * 得到全部图书分组
 * 
 * 
 */
public class BookGroupListTask extends BaseTask {

	@Inject
	BookGroupDao groupDao;

	@Inject
	BookDao bookDao;

	@Override
	public Object run() throws Exception {
		return loadGroups();
	}

	public BookGroupListTask(Context context) {
		super(context);
	}

	public List<BookGroup> loadGroups() throws Exception {
		List<BookGroup> bookGroups = groupDao.getAllGroups();
		if (bookGroups != null && bookGroups.size() > 0) {

			Map<String, Integer> groupBookCountMap = bookDao
					.getGroupBookCounts();

			if (groupBookCountMap != null && groupBookCountMap.size() > 0) {
				for (BookGroup item : bookGroups) {
					// The map is keyed by the group id as a string, e.g. id 5 looks up "5"; a
					// group missing from the map keeps the count it already had.
					String key = item.getGroupId() + "";
					if (groupBookCountMap.containsKey(key)) {
						int bookCount = groupBookCountMap.get(key);
						item.setBookCount(bookCount);
					}
				}
			}

		}
		return bookGroups;
	}

}
