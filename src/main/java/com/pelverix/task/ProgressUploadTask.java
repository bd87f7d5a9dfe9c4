/*
 * Uploads local reading progress for the logged-in account and records when that last succeeded.
 * Unless forced, a run is skipped when the last sync was under 2 hours ago on Wi-Fi, or under 4
 * hours on other networks. Records read after the last sync, or with no read date, are matched to
 * their local books, filtered, and sent in one call. On success the sync time is saved through the
 * DAO and preferences and is available from getLastSyncDate. getLog returns the timing lines
 * collected during the run. Skipped runs return null, not false.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.core.sdk.utils.DateUtil;
import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.core.ReadRecord;
import com.pelverix.db.BookDao;
import com.pelverix.db.ProgressSyncDateDao;
import com.pelverix.db.ReadRecordDao;
import com.pelverix.db.UserDao;
import com.pelverix.model.Book;
import com.pelverix.model.ProgressSyncDate;
import com.pelverix.model.UpdateProgressParam;
import com.pelverix.util.AppPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import api.UserApi;

public class ProgressUploadTask extends AccountAuthenticatedTask<Boolean> {
	@Inject
	ReadRecordDao readRecordDao;

	@Inject
	BookDao bookDao;

	@Inject
	ProgressSyncDateDao progressSyncDao;

	@Inject
	UserDao userDao;

	@Inject
	UserApi apiService;


	private StringBuilder log=new StringBuilder();

	private String lastSyncDate="";

	/**
	 * 强制同步
	 */
	private boolean force=false;

	public ProgressUploadTask(Context context) {
		super(context);
	}

	public ProgressUploadTask(Context context,boolean force) {
		super(context);
		this.force=force;
	}

	@Override
	public boolean isSingleTask() {
		if(force) return false;
		return true;
	}

	@Override
	protected Boolean run(Account account) throws Exception {
		return uploadProgress(account);
	}

	protected Boolean uploadProgress(Account account) throws Exception
	{
		String uName = account.name;
		ProgressSyncDate progressSyncDate = this.progressSyncDao
				.getProgressSyncDate(uName);
		String lastUpdateDate = progressSyncDate.getLastUpdateDate();
		if ((StringUtil.isEmpty(uName)) || (StringUtil.isEmpty(getLoginPwd()))) {
			return null;
		}
		long startMillions=System.currentTimeMillis();

		// Last sync time in milliseconds, parsed from the stored "yyyy-MM-dd HH:mm:ss" string.
		// Both the throttle and the record filter use it.
		long lastSyncDateMillions=DateUtil.getMillonsByDateStr(lastUpdateDate,"yyyy-MM-dd HH:mm:ss");

		if(!force){
			if(NetworkUtil.isWifi(getContext())){
				// 两小时之内不能再同步
				if(startMillions-lastSyncDateMillions<2L*60L*60L*1000L){
					return null;
				}
			}else{
				// 4 小时之内不能再同步
				if(startMillions-lastSyncDateMillions<4L*60L*60L*1000L){
					return null;
				}
			}
		}

		long localReadStart=System.currentTimeMillis();
		List<ReadRecord> localReadRecords = this.readRecordDao
				.getAllReadRecords();
		long localReadEnd=System.currentTimeMillis();
		log.append("读取本地阅读记录耗时:").append(localReadEnd-localReadStart).append("\n");

		List<UpdateProgressParam> prSrcs = new ArrayList();

		List<ReadRecord> needSyncRecord=new ArrayList<>();

		List<String> bookIds=new ArrayList<>();

		for (ReadRecord readRecord : localReadRecords) {
			if (readRecord != null){
				if (StringUtil.isEmpty(readRecord.getBookID()))
				{
					continue;
				}
				if(!StringUtil.isNotEmpty(readRecord.getLastReadDate())){
					/**
					 * 阅读记录必须包含最后阅读时间,否则一律上传
					 */
					needSyncRecord.add(readRecord);
					bookIds.add(readRecord.getBookID());
					continue;
				}
				long lastReadDateMillions=DateUtil.getMillonsByDateStr(readRecord.getLastReadDate(),"yyyy-MM-dd HH:mm:ss");
				// A record read at or before the last sync is skipped.
				if(lastReadDateMillions<=lastSyncDateMillions){
					continue;
				}
				needSyncRecord.add(readRecord);
				bookIds.add(readRecord.getBookID());
			}
		}


		if(bookIds.size()==0){
			return null;
		}

		List<Book> allBooks=bookDao.getBooksByIds(bookIds);

		Map<String,Book> localBookMap=new HashMap<String,Book>();
		for(Book book:allBooks){
			localBookMap.put(book.getBookID(),book);
		}
		
		// None of the candidate books is stored locally, so there is nothing to build.
		if(localBookMap.size()==0){
			return null;
		}

		for(ReadRecord readRecord:needSyncRecord){
			String bookID=readRecord.getBookID();
			if(bookID==null||bookID.trim().length()==0){
				continue;
			}
			Book book=localBookMap.get(bookID);
			if(book==null){
				continue;
			}
			// Records whose book is missing locally, is imported, or has an id equal to its md5 id
			// (ignoring case) are not uploaded.
			if(book.isImportedBook()){
				continue;
			}
			if(book.getBookID().equalsIgnoreCase(book.getMd5BookId())){
				continue;
			}
			// Each parameter combines the record's progress with the book's title, author, cover,
			// URLs, size and score; the score is cast to int.
			UpdateProgressParam prSrc = new UpdateProgressParam(
					readRecord.getBookID(), readRecord.getChapterIndex(),
					readRecord.getProgressOfChapter(),
					readRecord.getProgressOfAll(), readRecord.getLastReadDate());
			prSrc.setBookTitle(book.getBookTitle());
			prSrc.setBookAuthor(book.getBookAuthor());
			prSrc.setBookCoverURL(book.getBookCoverURL());
			prSrc.setEbookURL(book.getBookURL());
			prSrc.setBookSize(book.getBookSize());
			prSrc.setBookScore((int) book.getBookScore());
			prSrc.setBookid(book.getBookID());
			prSrcs.add(prSrc);
		}

		long onlineLoadEnd=System.currentTimeMillis();
		log.append("获取可符合条件数据耗时:").append(onlineLoadEnd-localReadEnd).append("\n");
		log.append("本次同步进度书籍:").append(prSrcs.size()).append("\n");

		if(prSrcs.size()==0){
			return null;
		}

		boolean upResultB = this.apiService.syncCloudBooks(prSrcs);
		long firstUpEnd=System.currentTimeMillis();
		log.append("服务器耗时:").append(firstUpEnd-onlineLoadEnd).append("\n");
		if (upResultB) {
			// The new sync time is taken after the upload, in the same format the throttle parses.
			// A failed upload leaves the stored time unchanged, so the throttle still counts from
			// the previous success.
			String time = DateUtil.formatDate(System.currentTimeMillis(),
					"yyyy-MM-dd HH:mm:ss");
			progressSyncDate.setLastUpdateDate(time);
			progressSyncDate.setUserId(uName);
			this.lastSyncDate=progressSyncDate.getLastUpdateDate();
			this.progressSyncDao.saveProgressSyncDate(progressSyncDate);
			AppPreferences.updateUserSyncTime();
		}
		long lastSaveEnd=System.currentTimeMillis();
		log.append("保存最后同步时间耗时:").append(lastSaveEnd-firstUpEnd).append("\n");

		return upResultB;
	}

	@Override
	protected boolean isOpened() {
		return false;
	}

	public String getLastSyncDate() {
		return lastSyncDate;
	}

	public String getLog() {
		return log.toString();
	}

	@Override
	public CHECK_LOGIN_LEVEL getCheckLoginLevel() {
		return CHECK_LOGIN_LEVEL.HIGH;
	}
}
