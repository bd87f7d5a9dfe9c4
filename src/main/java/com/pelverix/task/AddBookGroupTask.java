/*
 * Saves a book group and, when book ids are given, moves those books into it; run() delegates to
 * save(). In MODE_ADD_BOOKS the books' details are also fetched from the remote API and saved
 * locally under the group's id.
 */
package com.pelverix.task;

import android.content.Context;

import api.BookApi;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.db.BookDao;
import com.pelverix.db.BookGroupDao;
import com.pelverix.model.Book;
import com.pelverix.model.BookGroup;

import java.util.List;

/**
 * 添加图书分组task
 * 
 */
public class AddBookGroupTask extends BaseTask<BookGroup> {

	public static final int MODE_GROUP_ONLY = 1;

	public static final int MODE_MOVE = 2;

	public static final int MODE_ADD_BOOKS = 3;// 添加书籍并设置分组

	@Inject
	BookGroupDao groupDao;

	@Inject
	BookDao bookDao;

	List<String> bookIds = null;

	int mode = MODE_GROUP_ONLY;

	BookGroup bookGroup;

	@Override
	public BookGroup run() throws Exception {
		return save();
	}

	public AddBookGroupTask(Context context, BookGroup bookGroup, int mode,
			List<String> bookIds) {
		super(context);
		this.mode = mode;
		this.bookGroup = bookGroup;
		this.bookIds = bookIds;
	}

	public BookGroup save() throws Exception {
		try {
			// A failed save is only logged, so bookGroup keeps the instance passed to the
			// constructor and the later steps use its group id.
			bookGroup = groupDao.saveGroup(bookGroup);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (this.bookIds != null && this.bookIds.size() > 0) {
			bookDao.setBookGroup(bookIds, bookGroup.getGroupId());
			if (this.mode == MODE_ADD_BOOKS) {
				BookApi bookApi = new BookApi();
				// Joins the ids with ":::" and no trailing separator, e.g. ["a","b","c"] becomes
				// "a:::b:::c", sent as one request argument.
				StringBuilder builder = new StringBuilder();
				for (int i = 0; i < bookIds.size(); i++) {
					builder.append(bookIds.get(i));
					if (i != bookIds.size() - 1) {
						builder.append(":::");
					}
				}
				List<Book> list = bookApi.getBookInfos(builder.toString());
				for (Book item : list) {
					item.setGroupId(bookGroup.getGroupId());
					// Each fetched book gets primary category "1" before it is saved.
					item.setPrimaryCategory("1");
					bookDao.saveBook(item);
				}
			}
		}
		return bookGroup;
	}

	public int getMode() {
		return mode;
	}

	public List<String> getBookIds() {
		return bookIds;
	}

}
