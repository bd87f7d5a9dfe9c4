/*
 * Fetches fresh info for one book id from the server and saves it locally, keeping the reader's
 * local state from any stored copy. The static copyBookState does that carry-over: it copies
 * reading progress, group, timestamps and keys from the old book into the new one.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import api.BookApi;
import com.pelverix.base.BaseTask;
import com.pelverix.db.BookDao;
import com.pelverix.model.Book;

import java.util.List;

/**
 * 单个图书的下载任务
 */

public class SingleBookTask extends BaseTask {

	@Inject
	BookApi shelfApi;
	
	@Inject
	BookDao bookDao;
	
	String bookId = null;

	public SingleBookTask(Context cx, String bookId) {
		super(cx);
		this.bookId = bookId;
	}

	@Override
	public Object run() throws Exception {
		return loadBook();
	}

	public Book loadBook() throws Exception {
		List<Book> rsList = shelfApi.getBookInfos(bookId);
		Book rsBook = null;
		// Only the first returned book is used; a null or empty list saves nothing and returns
		// null.
		if (rsList != null && rsList.size() != 0) {
			rsBook = rsList.get(0);
			Book oldBook = bookDao.getBookById(bookId);
			copyBookState(rsBook, oldBook);
			bookDao.saveBook(rsBook);
		}
		return rsBook;
	}

	@Override
	protected boolean isOpened() {
		return false;
	}

	/**
	 * Does nothing if either book is null, so a book with no stored copy is saved with the
	 * server's values only.
	 */
	public static void copyBookState(Book newBook, Book oldBook) {
		if(oldBook==null||newBook==null){
			return;
		}
		newBook.setLastUpdateChapterOrder(oldBook.getLastUpdateChapterOrder());
		// Download status is set to 1 whatever the old value was.
		newBook.setDownloadStatus(1);
		newBook.setDownloadTime(oldBook.getDownloadTime());
		newBook.setGroupId(oldBook.getGroupId());
		newBook.setLastReadingChapter(oldBook.getLastReadingChapter());
		newBook.setLastReadTime(oldBook.getLastReadTime());
		newBook.setBookKey2(oldBook.getBookKey2());
		newBook.setBk3(oldBook.getBk3());
		newBook.setLastUpdateTimeForOnLine(oldBook.getLastUpdateTimeForOnLine());
		newBook.setPrimaryCategory(oldBook.getPrimaryCategory());
		newBook.setLastLoadedTime(oldBook.getLastLoadedTime());
		// The tag carries over only for VIP books; otherwise the server's tag is kept.
		if(oldBook.isVip()){
			newBook.setBookTag(oldBook.getBookTag());
		}
		newBook.setBookSF(oldBook.getBookSF());
	}

}
