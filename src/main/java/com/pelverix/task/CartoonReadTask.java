/*
 * Prepares a comic book for reading. It settles which read record to start from, checks that the
 * book still exists in the local database, builds a CartoonReadHelper, starts it and saves the
 * record with the current time. The helper's online chapter list is then wrapped into ChapterInfo
 * objects kept for getChapterInfos, and the helper itself is the task result. setStartChapterId
 * must be called before run to take effect, because the value is handed to the helper there.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.DateUtil;
import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.core.ChapterInfo;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.old.CartoonReadHelper;
import com.pelverix.db.BookDao;
import com.pelverix.db.ReadRecordDao;
import com.pelverix.db.UserDao;
import com.pelverix.model.Book;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.util.AppPreferences;

import java.util.ArrayList;

public class CartoonReadTask extends BaseTask {

	private CartoonReadHelper readHelper;
	
	@Inject
	ReadRecordDao readRecordDao;
	
	@Inject
	BookDao bookDao;
	
	@Inject
	UserDao userDao;

	private Book book;
	
	private ReadRecord readRecord;
	
	/**
	 * Optional chapter to open; null leaves the choice to the helper.
	 */
	private String startChapterId=null;

	public String getStartChapterId() {
		return startChapterId;
	}

	public void setStartChapterId(String startChapterId) {
		this.startChapterId = startChapterId;
	}

	ArrayList<ChapterInfo> chapterInfos = null;

	public CartoonReadTask(Context context, Book book, ReadRecord readRecord) {
		super(context);
		this.book = book;
		this.readRecord = readRecord;
	}

	@Override
	protected Object run() throws Exception {
		return loadReadHelper();
	}

	/**
	 * 加载阅读辅助工具
	 */
	protected CartoonReadHelper loadReadHelper() throws Exception {
		
		//从数据库中读取一次阅读记录
		String bookID = book.getBookID();
		// A record passed in wins; otherwise the latest stored one is used, otherwise a fresh one,
		// and a negative chapter index becomes 0.
		if(this.readRecord==null){
			this.readRecord=readRecordDao.getLastReadRecord(bookID);
		}
		if (this.readRecord == null) {
			readRecord = ReadRecord.getInstance(bookID);
		}
		if (readRecord.getChapterIndex() < 0) {
			readRecord.setChapterIndex(0);
		}
		Book _book=bookDao.getBookById(bookID);

		// A book missing from the database loses its stored read records and restarts at chapter
		// 0, page 0.
		if(_book==null){
			try{
				//数据库中没有该书时,删除该书的阅读记录
				readRecordDao.deleteByBookId(bookID);
			}catch (Exception e){
				e.printStackTrace();
			}
			this.readRecord=new ReadRecord();
			this.readRecord.setBookID(bookID);
			this.readRecord.setChapterIndex(0);
			this.readRecord.setPageIndex(0);
		}

		if(_book!=null){
			String _primaryCategory=_book.getPrimaryCategory();
			// Only the exact value "1", after trimming, marks the book as last read and copies the
			// flag onto the passed book.
			if(StringUtil.isNotEmpty(_primaryCategory)&&"1".equals(_primaryCategory.trim())){
				AppPreferences.setLastReadBookId(bookID);
				book.setPrimaryCategory("1");
			}
		}
		
		readHelper = new CartoonReadHelper(readRecord, book,readRecordDao);
		readHelper.setStartChapterId(startChapterId);
		try {
			readHelper.startHandle();
			//重新赋值阅读记录
			readRecord.setBookID(bookID);

			//记录一次阅读时间
			readRecord.setLastReadDate(DateUtil.formatDate(System.currentTimeMillis(),
					"yyyy-MM-dd HH:mm:ss"));

			readRecordDao.saveReadRecord(readRecord);

		}finally {
			// This runs in finally, so chapterInfos is filled from the helper even when
			// startHandle throws, while the exception still propagates.
			chapterInfos = new ArrayList<ChapterInfo>();
			for (OnLineChapterInfo chapter : readHelper.getmChapterInfoList()) {
				ChapterInfo chapterInfo = new ChapterInfo();
				chapterInfo.setBookID(book.getBookID());
				chapterInfo.setOnLineChapterInfo(chapter);
				chapterInfos.add(chapterInfo);
			}
		}
		return readHelper;
	}

	public CartoonReadHelper getReadHelper() {
		return readHelper;
	}

	public ArrayList<ChapterInfo> getChapterInfos() {
		return chapterInfos;
	}

}
