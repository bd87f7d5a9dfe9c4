/*
 * Fetches the latest updated chapter list for a book from the remote API, keyed by the book's id.
 */
package com.pelverix.task;

import android.content.Context;

import api.BookApi;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.model.Book;
import com.pelverix.model.resp.LstChapterInfo;

/**
 * 这个类是最新章节book task
 * 
 * 
 */
public class ChapterInfoTask extends BaseTask<LstChapterInfo> {

	@Inject
	BookApi mainDataSource;

	private Book book = null;

	@Override
	public LstChapterInfo run() throws Exception {
		return loadChapterInfo();
	}

	public ChapterInfoTask(Context context, Book book) {
		super(context);
		this.book = book;
	}

	public LstChapterInfo loadChapterInfo() throws Exception {
		// The book passed at construction must be non-null when the task runs, because its id is
		// read here.
		return mainDataSource.getLastUpdateChapterList(book.getBookID());
	}

}
