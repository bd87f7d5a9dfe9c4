/*
 * Saves one or more books to the local database and returns true only when every save reports
 * success. Before each save it copies the cover from the book image if the cover is missing, tags
 * the book with primary category "1" and the current time, and resets to 0 any group id not found
 * among the known groups. addToShelf is only stored for callers to read; the save itself does not
 * use it.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.db.BookDao;
import com.pelverix.db.BookGroupDao;
import com.pelverix.model.Book;
import com.pelverix.util.EventTracker;
import com.pelverix.util.PathUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.zeroturnaround.zip.commons.FileUtils;

/**
 * 保存图书
 */

public class BookSaveTask extends BaseTask<Boolean> {

	@Inject
	BookDao bookDao;
	
	@Inject
	BookGroupDao groupDao;

	boolean addToShelf = true;

	/**
	 * The constructors copy books into this list, so a null or empty list argument leaves it
	 * empty.
	 */
	private List<Book> books = new ArrayList<Book>();

	public BookSaveTask(Context cx, Book book) {
		super(cx);
		books.add(book);
	}

	public BookSaveTask(Context cx, List<Book> books) {
		super(cx);
		if (books != null && books.size() > 0) {
			this.books.addAll(books);
		}
	}

	public BookSaveTask(Context cx, Book book, boolean addToShelf) {
		this(cx, book);
		this.addToShelf = addToShelf;
	}

	@Override
	public Boolean run() throws Exception {
		return saveBooks();
	}

	public Boolean saveBooks() throws Exception {
		// Known group ids are loaded once per run and matched as strings against each book's group
		// id.
		Map<String, String> bookGroupIdKeys = groupDao.getGroupIdKeys();
		Boolean rsValue = false;
		int successCount = 0;
		for (Book book : books) {
			try {
				File coverFile=new File(PathUtil.getBookCoverPath(book));
				if(!coverFile.exists()) {
					File sourceCover = new File(PathUtil.getBookImagePath(book));
					if (sourceCover.exists() && sourceCover.length() > 0) {
						FileUtils.copyFile(sourceCover, coverFile);
					}
				}
			}catch (Exception e){
				e.printStackTrace();
			}
			EventTracker.trackValue(getContext(),book.getBookID(),book.getBookScore(),1);
			book.setPrimaryCategory("1");
			book.setDownloadTime(System.currentTimeMillis());
			if (!bookGroupIdKeys.containsKey(String.valueOf(book.getGroupId()))) {
				book.setGroupId(0);
			}
			Boolean temp = bookDao.saveBook(book);
			// A null result from saveBook counts as a failure.
			if (temp != null && temp) {
				successCount++;
			}
		}
		// With an empty list both counts are 0, so the method returns true.
		if (successCount == books.size()) {
			rsValue = true;
		}
		return rsValue;
	}

	@Override
	protected boolean isOpened() {
		return false;
	}

	public boolean isAddToShelf() {
		return addToShelf;
	}

	public List<Book> getBooks() {
		return books;
	}

}
