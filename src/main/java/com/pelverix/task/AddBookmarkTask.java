/*
 * Saves one bookmark for a reading position: run builds a Bookmark from the book id and the
 * ReadRecord indices, adds the title and a shortened description, stores it through the injected
 * BookmarkDao and yields true.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.core.ReadRecord;
import com.pelverix.db.BookmarkDao;
import com.pelverix.model.Bookmark;

public class AddBookmarkTask extends BaseTask<Boolean> {
	
	@Inject
	BookmarkDao bookmarkDao;
	
	ReadRecord readRecord=null;
	String bookId=null;
	String title=null;
	String description=null;

	@Override
	public Boolean run() throws Exception {
		return addBookmark();
	}

	public AddBookmarkTask(Context context,ReadRecord readRecord,String bookId,String title,String desc) {
		super(context);
		this.readRecord=readRecord;
		this.bookId=bookId;
		this.title=title;
		this.description=desc;
	}
	
	public Boolean addBookmark() throws Exception{
		// The id joins the book id and the three position indices: book "b1", chapter 3, showable
		// 5, index 12 gives "b1_3_5_12". The same position in a book always yields the same id,
		// and readRecord must be non-null.
		String bookmarkId = bookId+"_"+readRecord.getChapterIndex()+"_"+readRecord.getShowableIndex()+"_"+readRecord.getIndexOfShowable();
		 Bookmark bookmark = new Bookmark(bookmarkId);
		 bookmark.setTitle(title);
		 bookmark.setBookId(bookId);
		 bookmark.setChapterIndex(readRecord.getChapterIndex());
		 bookmark.setScale(0);
		 if (description != null) {
			// Length is tested on the trimmed text but cut from the untrimmed text, so a
			// 150-character description becomes its first 100 characters plus "...".
			if(description.trim().length()>100){
				description=description.substring(0, 100)+"...";
			}
			bookmark.setDescStr(description);
		}
		 bookmark.setShowableIndex(readRecord.getShowableIndex());
		 bookmark.setIndexOfShowable(readRecord.getIndexOfShowable());
		this.bookmarkDao.saveBookmark(bookmark);
		return true;
	}


}
