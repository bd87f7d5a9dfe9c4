/*
 * Loads every stored read record from ReadRecordDao and copies each into a static map keyed by
 * book id. The static helpers then read and update that map without going to the database, so
 * their answers depend on what has been loaded or put so far.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.core.ReadRecord;
import com.pelverix.db.ReadRecordDao;

import java.util.HashMap;
import java.util.List;

public class ReadRecordLoadTask extends BaseTask {

	private static HashMap<String, ReadRecord> readRecordCache=new HashMap<String, ReadRecord>();

	@Inject ReadRecordDao readRecordDao;

	public ReadRecordLoadTask(Context context) {
		super(context);
	} 

	@Override
	public Object run() throws Exception {
		return loadReadRecords();
	}

	public List<ReadRecord> loadReadRecords() throws Exception {
		List<ReadRecord> resultList = readRecordDao.getAllReadRecords();
		if (resultList!=null && resultList.size()>0) {
			// A later record with the same book id overwrites an earlier one, and cached entries
			// for books absent from the list are kept.
			for (ReadRecord one:resultList)
				readRecordCache.put(one.getBookID(), one);
		}
		return resultList;
	}

	public static HashMap<String, ReadRecord> getRecordCache() {
		return readRecordCache;
	}

	public static void putReadRecord(String bookId,ReadRecord record){
		if(!StringUtil.isEmpty(bookId)&&record!=null){
			readRecordCache.put(bookId,record);
		}
	}

	public static ReadRecord getReadRecord(String bookId){
		ReadRecord record = readRecordCache != null ? readRecordCache.get(bookId) : null;
		return record;
	}

	public static  int getChapterIndex(String bookId){
		ReadRecord record=getReadRecord(bookId);
		// A book with no cached record reports chapter 1, whereas a newly created record starts at
		// chapter index 0.
		return  record==null?1:record.getChapterIndex();
	}

}
