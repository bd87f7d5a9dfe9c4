/*
 * Reads a JSON list of book ids from a cache file named after the given tag and returns the
 * matching books from the local database. recordFilePath() is also used by SearchHistoryTask,
 * which writes such lists with a date as the tag.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.FileUtil;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.StringUtil;
import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.db.BookDao;
import com.pelverix.model.Book;
import com.pelverix.util.PathUtil;

import java.util.List;

/**
 * 这个类是加载bookadd task
 * 
 * 
 */
public class BookAddRecordTask extends BaseTask {

	@Inject
	BookDao bookDao;

	private String bookId;

	@Override
	protected Object run() throws Exception {
		return loadRecords();
	}

	public BookAddRecordTask(Context context, String bookId) {
		super(context);
		this.bookId = bookId;
	}

	public static String recordFilePath(String tag)
	{
		// The path is the cache directory, then the tag, then a fixed suffix, e.g. tag "abc" gives
		// the cache dir followed by "abc_bfr_add_record_lst.data".
		return PathUtil.getCacheDir()
				+ tag + "_bfr_add_record_lst.data";
	}

	protected List<Book> loadRecords() throws Exception {
		String filePath = recordFilePath(bookId);
		if (IOUtil.fileExist(filePath)) {
			// A missing or empty file, or any read, parse or query failure, returns null rather
			// than throwing.
			try {
				String jsonBodyText = FileUtil.getTextByFilePath(filePath);
				if (StringUtil.isEmpty(jsonBodyText)) {
					return null;
				}
				List<String> bookIds = GsonUtil.getGson().fromJson(jsonBodyText,
						new TypeToken<List<String>>() {
						}.getType());
				List<Book> books = bookDao.getBooksByIds(bookIds);
				return books;
			} catch (Exception e) {
			}
		}
		return null;
	}
}
