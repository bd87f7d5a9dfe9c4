/*
 * Returns the last read record stored for a book, creating and saving a new one when none exists
 * yet, with chapter index, chapter progress and page index all set to zero.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.core.ReadRecord;
import com.pelverix.db.ReadRecordDao;
import com.pelverix.model.Book;

public class ReadRecordCreateTask extends BaseTask {

	@Inject
	ReadRecordDao readRecordDao;
	
	private Book book;
	
	public ReadRecordCreateTask(Context context,Book book) {
		super(context);
		this.book=book;
	}

	@Override
	public Object run() throws Exception {
		return getOrCreateReadRecord();
	}

	public ReadRecord getOrCreateReadRecord() throws Exception {
		ReadRecord record = readRecordDao.getLastReadRecord(book.getBookID());
		if(record==null){
			// The book id is set again after getInstance, so the saved record carries it whatever
			// getInstance fills in.
			record=ReadRecord.getInstance(book.getBookID());
			record.setBookID(book.getBookID());
			record.setChapterIndex(0);
			record.setProgressOfChapter(0);
			record.setPageIndex(0);
			readRecordDao.saveReadRecord(record);
		}
		return record;
	}


}
