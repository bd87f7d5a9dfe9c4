/*
 * Reads and writes per-book reading records, which hold the last read date and position.
 * saveReadRecord stamps the current time and replaces any earlier rows for that book, so each book
 * normally keeps one row. Other methods list read book ids, optionally ordered by the millisecond
 * column DbHelper fills during upgrade, and join with the book table to find the most recent book.
 * backupReadRecords writes all records to the JSON file that DbHelper.onCreate restores. The class
 * can be injected or reached through getInstance, which wires it to DbHelper.getInstance().
 */
package com.pelverix.db;

import com.core.sdk.core.LogUtil;
import com.core.sdk.utils.DateUtil;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.IOUtil;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.pelverix.core.ReadRecord;
import com.pelverix.util.PathUtil;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

@Singleton
public class ReadRecordDao {
    /**
     * Used only by getInstance; an injected instance is a separate object with its own cached Dao.
     */
    private static volatile ReadRecordDao instance = null;
    @Inject
    DbHelper dbHelper;
    Dao<ReadRecord, String> readRecordDao = null;

    public void setDbHelper(DbHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * Returns the last row the query yields for the book, or null if there is none or if the query
     * throws. The query has no ordering, and since saveReadRecord keeps one row per book, there is
     * usually at most one row.
     */
    public ReadRecord getLastReadRecord(String bookId) throws Exception {
        try {
            QueryBuilder<ReadRecord, String> qb = this.getReadRecordDao().queryBuilder();
            qb.setWhere(qb.where().eq("bookID", bookId));
            List<ReadRecord> list = qb.query();
            if (list != null && list.size() > 0) {
                return list.get(list.size() - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<ReadRecord> getReadRecordsByBookIds(List<String> bookIds) throws Exception {
        QueryBuilder<ReadRecord, String> qb = this.getReadRecordDao().queryBuilder();
        qb.setWhere(qb.where().in("bookID", bookIds));
        List<ReadRecord> list = qb.query();
        return list;
    }

    public void deleteByBookId(String bookId) throws Exception {
        DeleteBuilder<ReadRecord, String> deleteBuilder = this.getReadRecordDao().deleteBuilder();
        deleteBuilder.setWhere(deleteBuilder.where().eq("bookID", bookId));
        deleteBuilder.delete();
    }

    /**
     * The text date uses the same pattern DbHelper parses during upgrade. Deleting first removes
     * every row for this bookID, so after createOrUpdate the table holds exactly this record for
     * that book.
     */
    public void saveReadRecord(ReadRecord readRecord) throws Exception {
        readRecord.setLastReadDate(DateUtil.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
        this.deleteByBookId(readRecord.getBookID());
        this.getReadRecordDao().createOrUpdate(readRecord);
    }

    public List<ReadRecord> getAllReadRecords() throws Exception {
        return this.getReadRecordDao().queryForAll();
    }

    /**
     * 获取最后阅读的图书(bookID,bookTitle 逗号隔开)
     */
    public String getLastReadBookInfo() throws Exception {
        String bookInfo = null;
        // Only books that still exist in _book and have a date are considered. Sorting the text
        // date works because the yyyy-MM-dd HH:mm:ss form sorts in time order. The result is
        // "bookID,bookTitle" for the newest one, or null when nothing matches.
        List<String[]> list = this.getReadRecordDao().queryRaw("select b.bookID,b.bookTitle from _book_read_record r,_book b where r.bookID=b.bookID and r.lastReadDate is not null order by r.lastReadDate desc limit 1").getResults();
        if (list != null && list.size() > 0) {
            for (String[] temp : list) {
                bookInfo = temp[0] + "," + temp[1];
                break;
            }
        }
        return bookInfo;
    }

    public List<String> getReadBookIds() throws Exception {
        // No ordering is applied, so ids come back in whatever order the database returns them.
        List<String[]> list = this.getReadRecordDao().queryRaw("select bookID from _book_read_record ").getResults();
        List<String> result = new ArrayList<>();
        if (list != null && list.size() > 0) {
            for (String[] temp : list) {
                result.add(temp[0]);
            }
        }
        return result;
    }

    public List<String> getReadBookIdsByLastRead() throws Exception {
        // Sorts on the millisecond column; SQLite treats NULL as the smallest value, so rows with
        // no millisecond value come last in this descending order. The second selected column is
        // used only for the log line.
        List<String[]> list = this.getReadRecordDao().queryRaw("select bookID,lastReadDate from _book_read_record order by lastReadDate_millis desc").getResults();
        List<String> result = new ArrayList<>();
        LogUtil.e("ReadRecordDao", "=========================");
        if (list != null && list.size() > 0) {
            for (String[] temp : list) {
                result.add(temp[0]);
                LogUtil.e("ReadRecordDao", "lastReadDate=" + temp[1]);
            }
        }
        return result;
    }

    /**
     * Returns without writing when the table is empty, so an earlier backup file is not replaced
     * by an empty list. Errors are printed and swallowed.
     */
    public void backupReadRecords() {
        try {
            List<ReadRecord> readRecords = this.getReadRecordDao().queryForAll();
            if (readRecords == null || readRecords.size() == 0)
                return;
            String jsonStr = GsonUtil.getGson().toJson(readRecords);
            IOUtil.saveFileForText(PathUtil.getBookReadRecordPath(), jsonStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Dao<ReadRecord, String> getReadRecordDao() throws Exception {
        if (readRecordDao == null) {
            readRecordDao = dbHelper.getDao(ReadRecord.class);
        }
        return readRecordDao;
    }

    /**
     * A DbHelper must already have been constructed, because its current instance is copied in
     * once here and getReadRecordDao dereferences it on first use.
     */
    public static ReadRecordDao getInstance() {
        if (instance == null) {
            instance = new ReadRecordDao();
            instance.setDbHelper(DbHelper.getInstance());
        }
        return instance;
    }
}
