/*
 * Loads a Book by id, trying the local database and the remote detail API in the order that source
 * selects.
 */
package com.pelverix.task;

import android.content.Context;

import api.BookApi;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.db.BookDao;
import com.pelverix.model.Book;
import com.pelverix.model.bookdetail.BookInfo;

/**
 * 加载book task
 * 
 * 
 */
public class BookLoadTask extends BaseTask {

	@Inject
	BookApi mainDataSource;

	@Inject
	BookDao bookDao;

	private final String bookId;

	private Book book;
	/**
	 * Selects the lookup order: 1 is database only, 2 is network only, and 4 is network then
	 * database. Any other value, including the default 3, tries the database first and then the
	 * network.
	 */
	private int source = 3;// 1-本地 2-网络 3-都尝试

	@Override
	protected Object run() throws Exception
	{
		return loadBook();
	}

	public BookLoadTask(Context context, String bookId, Book book) {
		super(context);
		this.bookId = bookId;
		this.book = book;
	}

	protected Book loadBook() throws Exception
	{
		// A passed book whose temp info is not full forces the database-then-network order.
		if (book != null)
		{
			if (book.getTempInfoIsFull() == 0)
			{
				source = 3;
			}
		}
		Book book = null;
		if (source == 1) {
			return loadFromDb();
		}
		if (source == 2) {
			return loadFromNetwork();
		}
		if (source == 4) {
			book = loadFromNetwork();// 先网络
			if (book == null) {
				book = loadFromDb();
			}
			return book;
		}
		book = loadFromDb();// 先本地
		if (book == null) {
			book = loadFromNetwork();
		}
		return book;
	}

	private Book loadFromDb()
	{
		// Failures are logged and turned into null so that the fallback source is still tried.
		try {
			return bookDao.getBookById(bookId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private Book loadFromNetwork()
	{
		try {
			BookInfo obj = mainDataSource.getBookDetail(bookId,BookLoadTask.class.getName());
			if (obj != null) {
				return obj.getBook();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
