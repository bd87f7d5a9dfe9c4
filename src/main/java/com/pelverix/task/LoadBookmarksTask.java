/*
 * Fetches the bookmarks of one book by passing its id to the injected BookmarkDao and returns the
 * DAO's list unchanged as the task result; DAO exceptions propagate out of run.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.db.BookmarkDao;
import com.pelverix.model.Bookmark;

import java.util.List;

public class LoadBookmarksTask extends BaseTask {
	
	@Inject
	BookmarkDao bookmarkDao;
	
	String bookId=null;

	@Override
	public Object run() throws Exception {
		return loadBookmarks();
	}

	public LoadBookmarksTask(Context context, String bookId) {
		super(context);
		this.bookId = bookId;
	}
	
	public List<Bookmark> loadBookmarks() throws Exception{
		return this.bookmarkDao.getBookmarksByBookId(bookId);
	}

}
