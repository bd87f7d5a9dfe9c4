/*
 * Removes bookmarks by passing one book id to the injected BookmarkDao's deleteBookmark and
 * returns true once that call returns; any DAO exception propagates out of run.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.db.BookmarkDao;

public class DeleteBookmarksTask extends BaseTask {
	
	@Inject
	BookmarkDao bookmarkDao;
	
	String bookId=null;

	@Override
	public Object run() throws Exception {
		return deleteBookmarks();
	}

	public DeleteBookmarksTask(Context context, String bookId) {
		super(context);
		this.bookId = bookId;
	}
	
	public Boolean deleteBookmarks() throws Exception{
		this.bookmarkDao.deleteBookmark(bookId);
		return true;
	}

}
