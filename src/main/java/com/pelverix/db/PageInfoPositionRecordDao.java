/*
 * Reads and writes PageInfoPositionRecord rows in the _PageInfoPositionRecord table through an
 * ORMLite Dao that is fetched from DbHelper on first use and then shared by every method. Records
 * can be removed in two ways: the markDeleted methods set opState to 2 and stamp lastModifyTime,
 * which findByBookId and getSampleBooks then skip, while deleteByBookId and deleteById remove rows
 * outright. updateRecord overwrites a row only when the stored lastModifyTime is older than the
 * incoming one. getLocalRecords asks BookDao to classify records that lack their own bookFrom, and
 * getSampleBooks groups rows per book into TempSampleBook summaries.
 */
package com.pelverix.db;

import api.ApiClient;
import com.core.sdk.ui.adapter.AdapterEntity;
import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.pelverix.model.Book;
import com.pelverix.model.PageInfoPositionRecord;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

@Singleton
public class PageInfoPositionRecordDao {

	@Inject
	DbHelper dbHelper;

	@Inject
	BookDao bookManager;

	/**
	 * Null until the first getDao call, then reused by every later call.
	 */
	Dao<PageInfoPositionRecord, String> dao = null;

	/**
	 * 根据bookid获取图书标记
	 */
	public List<PageInfoPositionRecord> findByBookId(String bookId)
			throws Exception {
		Map<String, Object> ma = new HashMap<String, Object>();
		ma.put("bookId", bookId);
		List<PageInfoPositionRecord> res = getDao().queryForFieldValues(ma);

		// 在list中清除掉已删除的标记
		if (res != null && res.size() != 0) {
			List<PageInfoPositionRecord> liveRecords = new ArrayList<PageInfoPositionRecord>();
			int size = res.size();
			// The loop walks backwards, so kept records come out in reverse query order; rows A, B
			// (opState 2), C become C, A. A null or empty query result is returned unchanged.
			for (int i = size - 1; i >= 0; i--) {
				PageInfoPositionRecord record = res.get(i);
				if (record.getOpState() == 2) {
					continue;
				}
				liveRecords.add(record);
			}
			res = liveRecords;
		}
		return res;
	}

	/**
	 * 返回所有存在的record id
	 * 
	 * @return
	 * @throws Exception
	 */
	public Map<String, String> getAllRids() throws Exception {
		GenericRawResults<String[]> res = getDao().queryRaw(
				"select rid from _PageInfoPositionRecord");
		List<String[]> rows = res.getResults();
		// Used as a set of rids: every value is null, so only the keys carry information, and
		// duplicate rids collapse to one key.
		Map<String, String> resMap = new HashMap<String, String>();
		if (rows != null && rows.size() > 0) {
			for (String[] t : rows) {
				resMap.put(t[0], null);
			}
		}
		return resMap;
	}

	/**
	 * 根据主键更新
	 * 
	 * @param pr
	 * @return
	 * @throws Exception
	 */
	public int updateRecord(PageInfoPositionRecord pr) throws Exception {
		StringBuilder sb = new StringBuilder();
		sb.append("update ").append("_PageInfoPositionRecord")
				.append(" set ");
		// Values go into a HashMap, so the order of columns in the SET clause follows the map's
		// iteration order; the same loop fills the parameter list so both stay aligned.
		Map<String, String> condi = new HashMap<String, String>();

		condi.put("originalText",
				pr.getOriginalText());
		condi.put("remarksText",
				pr.getRemarksText());
		// A zero or negative time is left out of the SET clause, so the stored column keeps its
		// value.
		if (pr.getCreateTime() > 0) {
			condi.put("createTime",
					pr.getCreateTime() + "");
		}
		if (pr.getLastModifyTime() > 0) {
			condi.put("lastModifyTime",
					pr.getLastModifyTime() + "");
		}

		condi.put("lastSyncTime",
				pr.getLastSyncTime() + "");

		condi.put("startShowableIndex",
				pr.getStartShowableIndex() + "");
		condi.put("startIndexOfShowable",
				pr.getStartIndexOfShowable() + "");

		condi.put("endShowableIndex",
				pr.getEndShowableIndex() + "");
		condi.put("endIndexOfShowable",
				pr.getEndIndexOfShowable() + "");

		condi.put("pageStartShowableIndex",
				pr.getPageStartShowableIndex() + "");
		condi.put("pageStartIndexOfShowable",
				pr.getPageStartIndexOfShowable() + "");

		Set<String> keys = condi.keySet();
		int len = keys.size();
		int index = 0;
		List<String> paramsArray = new ArrayList<String>();
		for (String itemKey : keys) {
			sb.append(itemKey).append("=?");
			paramsArray.add(condi.get(itemKey));
			// The last column gets a trailing space instead of a comma; two keys give "a=?,b=? "
			// before the where clause.
			if (index == len - 1) {
				sb.append(" ");
			} else {
				sb.append(",");
			}
			index++;
		}

		// The lastModifyTime guard applies the update only when the stored row is strictly older
		// than pr. Equal times or an unknown rid match no rows, so updateRaw returns 0.
		sb.append(" where rid = ?").append(" and lastModifyTime < ?");
		paramsArray.add(pr.getRid());
		paramsArray.add(pr.getLastModifyTime() + "");
		return getDao().updateRaw(sb.toString(),
				paramsArray.toArray(new String[paramsArray.size()]));
	}

	/**
	 * 逻辑删除id
	 * 
	 * @param prid
	 * @return
	 */
	public boolean markDeletedByRid(String prid) {
		boolean result = false;
		int racount = 0;
		try {
			// Sets opState to 2, the value the finders filter out, and stamps the current time in
			// milliseconds. An exception is printed and returns false, the same as matching no
			// row.
			String sql = "update _PageInfoPositionRecord set opState=?,lastModifyTime=? where rid=?";
			racount = getDao().updateRaw(sql, "2",
					(System.currentTimeMillis() + ""), prid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (racount > 0) {
			result = true;
		}
		return result;
	}

	/**
	 * 逻辑删除图书id关联的标记
	 * 
	 * @param bookId
	 * @return
	 */
	public boolean markDeletedByBookId(String bookId) {
		boolean result = false;
		int racount = 0;
		try {
			// Marks every row of the book the same way; returns true if at least one row changed,
			// and false on zero matches or on an exception.
			String sql = "update _PageInfoPositionRecord set opState=?,lastModifyTime=? where bookId=?";
			racount = getDao().updateRaw(sql, "2",
					(System.currentTimeMillis() + ""), bookId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (racount > 0) {
			result = true;
		}
		return result;
	}

	/**
	 * 移除指定bookId下的所有记录
	 * 
	 * @param bookId
	 * @return
	 */
	public boolean deleteByBookId(String bookId) throws Exception {
		// Removes the rows physically, unlike markDeletedByBookId. Exceptions reach the caller
		// instead of being caught.
		DeleteBuilder<PageInfoPositionRecord, String> deleteBuilder = getDao()
				.deleteBuilder();
		deleteBuilder.setWhere(deleteBuilder.where().eq(
				"bookId", bookId));
		int i = deleteBuilder.delete();
		return i > 0;
	}

	/**
	 * 按id删除
	 * 
	 * @param id
	 * @return
	 */
	public boolean deleteById(String id) {
		boolean result = false;
		int deleteCount = 0;
		try {
			// Exceptions are printed and reported as false, the same as an id that matched
			// nothing.
			deleteCount = getDao().deleteById(id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (deleteCount > 0) {
			result = true;
		}
		return result;
	}

	public boolean exists(PageInfoPositionRecord record) {
		// A null record or an empty rid counts as absent without querying. A failed query also
		// yields false.
		if (record == null || StringUtil.isEmpty(record.getRid())) {
			return false;
		}
		PageInfoPositionRecord res = null;
		try {
			res = getDao().queryForId(record.getRid());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res != null;
	}

	public boolean save(PageInfoPositionRecord record) {
		if (record == null) {
			return false;
		}
		boolean result = false;
		try {
			// Only a null rid gets a new random UUID, written back into the caller's record; an
			// empty rid is kept as is. createOrUpdate then inserts or updates by that key.
			if (record.getRid() == null) {
				record.setRid(UUID.randomUUID().toString());
			}
			Dao.CreateOrUpdateStatus cos = getDao().createOrUpdate(record);
			if (cos != null && (cos.isCreated() || cos.isUpdated())) {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private Dao<PageInfoPositionRecord, String> getDao() throws Exception {
		if (dao != null) {
			return dao;
		}
		dao = dbHelper.getDao(PageInfoPositionRecord.class);
		return dao;
	}

	/**
	 * Maps a Book's integer bookFrom to the string code stored on records: 0 or 1 gives "1", and
	 * any other value gives "0". For example, bookFrom 2 gives "0".
	 */
	private String resolveBookFromCode(Book book) {
		String cate = "0";
		int bookFormInt = book.getBookFrom();
		if (bookFormInt == 1
                || bookFormInt == 0) {
            cate = "1";
        }
		return cate;
	}

	/**
	 * 获取本地标记
	 * 
	 * @return
	 * @throws Exception
	 */
	public List<PageInfoPositionRecord> getLocalRecords() throws Exception {
		// A record that has its own bookFrom is kept only when that value equals "1". Otherwise
		// its book decides, and the record is dropped if BookDao finds no book. opState is not
		// checked here.
		List<PageInfoPositionRecord> allRecords = getDao().queryForAll();
		List<PageInfoPositionRecord> result = new ArrayList<PageInfoPositionRecord>();
		for (PageInfoPositionRecord record : allRecords) {
			String bookRes = record.getBookFrom();
			if (bookRes == null) {
				// One BookDao lookup is made for each record that has no bookFrom.
				Book book = bookManager.getBookById(record.getBookId());
				if (book == null) {
					continue;
				}
				bookRes = resolveBookFromCode(book);
			}
			if (bookRes.equals("1")) {
				result.add(record);
			}
		}
		return result;
	}

	/**
	 * 获取样本数据
	 * 
	 * @return
	 * @throws Exception
	 */
	public Map<String, TempSampleBook> getSampleBooks() throws Exception {
		Map<String, TempSampleBook> resultMap = new HashMap<String, PageInfoPositionRecordDao.TempSampleBook>();

		// Grouping by bookId makes count(bookId) the number of non-deleted rows per book. The
		// other plain columns come from whichever row of the group the database picks.
		String sql = "select bookId ,bookTitle,bookAuthor,bookCoverUrl,bookFrom,count(bookId),actionType,opState,lastModifyTime from _PageInfoPositionRecord where opState != 2 and bookFrom = 0 group by bookId";
		GenericRawResults<String[]> res = getDao().queryRaw(sql);
		List<String[]> rows = res.getResults();
		// Returns null rather than an empty map when no rows match. The map can still be empty if
		// every row is skipped below.
		if (rows == null || rows.size() == 0) {
			return null;
		}
		for (String[] arr : rows) {
			String opState = arr[7];
			// The SQL already excludes opState 2; this check repeats the filter on the string
			// value.
			if (opState.equals("2")) {
				continue;// 过滤掉逻辑删除的
			}
			TempSampleBook tsb = new TempSampleBook();
			tsb.setBookId(arr[0]);
			tsb.setBookTitle(arr[1]);
			tsb.setBookAuthor(arr[2]);
			tsb.setBookCoverUrl(arr[3]);
			tsb.setBookFrom(arr[4]);
			// A parse failure stops at the failing field and is ignored, leaving that field and
			// the later ones at 0. For example, a null lastModifyTime leaves only lastModifyTime
			// at 0.
			try {
				tsb.setNoteCount(Integer.parseInt(arr[5]));
				tsb.setActionType(Integer.parseInt(arr[6]));
				tsb.setOpState(Integer.valueOf(opState));
				tsb.setLastModifyTime(Long.parseLong(arr[8]));
			} catch (Exception e) {
			}
			// Books with an empty title are left out of the map.
			if (StringUtil.isEmpty(tsb.getBookTitle())) {
				continue;
			}
			resultMap.put(arr[0], tsb);
		}
		return resultMap;
	}
	
	/**
	 * Per-book summary built by getSampleBooks. It is serializable and is exposed to adapters
	 * through AdapterEntity.
	 */
	public static class TempSampleBook implements AdapterEntity, Serializable {
		private static final long serialVersionUID = 1L;
		private String bookId;
		private String bookTitle;
		private String bookAuthor;
		private int noteCount;
		private String bookCoverUrl;
		private String bookFrom;
		private int actionType;
		private int opState;
		private long lastModifyTime;
		/**
		 * Stays true unless a caller turns it off through setShowDivider.
		 */
		private boolean showDivider = true;

		public static long getSerialVersionUID() {
			return serialVersionUID;
		}

		public String getBookId() {
			return bookId;
		}

		public void setBookId(String bookId) {
			this.bookId = bookId;
		}

		public String getBookTitle() {
			return bookTitle;
		}

		public void setBookTitle(String bookTitle) {
			this.bookTitle = bookTitle;
		}

		public String getBookAuthor() {
			return bookAuthor;
		}

		public void setBookAuthor(String bookAuthor) {
			this.bookAuthor = bookAuthor;
		}

		public int getNoteCount() {
			return noteCount;
		}

		public void setNoteCount(int noteCount) {
			this.noteCount = noteCount;
		}

		public String getBookCoverUrl() {
			return bookCoverUrl;
		}

		public void setBookCoverUrl(String bookCoverUrl) {
			this.bookCoverUrl = bookCoverUrl;
		}

		public String getBookFrom() {
			return bookFrom;
		}

		public void setBookFrom(String bookFrom) {
			this.bookFrom = bookFrom;
		}

		public int getActionType() {
			return actionType;
		}

		public void setActionType(int actionType) {
			this.actionType = actionType;
		}

		public int getOpState() {
			return opState;
		}

		public void setOpState(int opState) {
			this.opState = opState;
		}

		public long getLastModifyTime() {
			return lastModifyTime;
		}

		public void setLastModifyTime(long lastModifyTime) {
			this.lastModifyTime = lastModifyTime;
		}

		/**
		 * Passes the stored cover URL through ApiClient.appendUrlForCDN; getBookCoverUrl still
		 * returns the raw value.
		 */
		public String getGenericBookCoverURL() {
			return ApiClient.appendUrlForCDN(bookCoverUrl);
		}

		@Override
		public boolean isShowDivider() {
			return showDivider;
		}
		
		public void setShowDivider(boolean showDivider) {
			this.showDivider = showDivider;
		}
	}
}
