/*
 * Reads and writes the _book table through an ORMLite Dao for Book, keyed by the string bookID.
 * Each query method gets that Dao from getBookDao, which fetches it from the injected DbHelper on
 * first use and caches it. Some methods use typed query, update or delete builders. Others run raw
 * SQL and read each row as a String array by column position. Some methods catch exceptions and
 * return null, 0, false or an empty result, while others let them propagate. saveBook is the only
 * method that takes the static lock.
 */
package com.pelverix.db;

import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.NumberUtil;
import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.pelverix.model.Book;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Guice keeps one instance per injector, so the cached dao field is shared by every caller of that
 * instance.
 */
@Singleton
public class BookDao {

    /**
     * Static, so it is shared across all instances; saveBook is the only place that synchronizes
     * on it.
     */
    private static final Object lock = new Object();

    @Inject
    DbHelper databaseHelper;

    /**
     * Stays null until the first getBookDao call fills it.
     */
    Dao<Book, String> dao = null;

    /**
     * Filters by groupId only when groupIdMap has that id as a string key; otherwise it returns
     * all books. Before querying, it moves every book whose groupId is not a key of the map to
     * group '0'. For example, with map keys "0" and "3" and groupId 5, there is no filter, books
     * in group 5 are reset to 0, and every book is returned. Books whose primaryCategory is "0"
     * are dropped, and the rest come back in reverse query order.
     */
    public List<Book> findBooksByGroup(int groupId, Map<String, String> groupIdMap) throws Exception {
        Map<String, Object> fm = new HashMap<String, Object>();
        // The key check is textual: groupId 3 matches only the key "3".
        if (groupIdMap != null && groupIdMap.containsKey("" + groupId)) {
            fm.put("groupId", groupId);
        }

        if (groupIdMap != null && groupIdMap.size() > 0) {
            try {
                // Builds one placeholder per key. Three keys give ",?,?,?", and substring(1) drops
                // the leading comma to make "?,?,?" for the IN list.
                StringBuilder sbGroupIds = new StringBuilder();
                int l = groupIdMap.size();
                for (int i = 0; i < l; i++) {
                    sbGroupIds.append(",?");
                }
                String updateHql = "update _book set groupId = '0' where groupId not in("
                        + sbGroupIds.substring(1) + ")";
                this.getBookDao().updateRaw(updateHql,
                        groupIdMap.keySet().toArray(new String[l]));
            } catch (Exception e) {
                // If the reset fails, the error is printed and the query below still runs.
                e.printStackTrace();
            }
        }

        List<Book> oList = null;
        if (fm.size() > 0) {
            oList = this.getBookDao().queryForFieldValues(fm);
        } else {
            oList = this.getBookDao().queryForAll();
        }

        List<Book> list = new ArrayList<Book>();
        if (oList != null && oList.size() > 0) {
            // Walking backwards reverses the order in which the Dao returned the rows.
            for (int i = oList.size() - 1; i >= 0; i--) {
                Book bk = oList.get(i);
                if ("0".equals(bk.getPrimaryCategory())) {
                    continue;
                }
                list.add(bk);
            }
        }
        return list;
    }

    /**
     * Returns an empty list when no row has writestatus 101 or 102.
     */
    public List<String> getPendingBookIds() throws Exception {
        List<String[]> data = this.getBookDao().queryRaw(
                "select bookID from _book where writestatus=101 or writestatus=102").getResults();
        List<String> list = new ArrayList<>();
        if (data != null && data.size() > 0) {
            for (String[] row : data) {
                list.add(row[0]);
            }
        }
        return list;
    }

    /**
     * Maps each groupId, as text, to its row count. Because count(groupId) skips NULLs, rows with
     * a NULL groupId produce a null key with count 0.
     */
    public Map<String, Integer> getGroupBookCounts() throws Exception {
        List<String[]> data = this.getBookDao().queryRaw(
                "select groupId,count(groupId) from _book group by groupId").getResults();
        Map<String, Integer> map = new HashMap<>();
        if (data != null && data.size() > 0) {
            for (String[] row : data) {
                map.put(row[0], Integer.parseInt(row[1]));
            }
        }
        return map;
    }

    /**
     * Returns the number of rows changed. That is 0 when no row has oldBookId and also when the
     * update threw, because the exception is only printed.
     */
    public int updateBookId(String oldBookId, String newBookId) {
        int ur = 0;
        try {
            ur = getBookDao().updateRaw("update _book set bookID=? where bookID=?", newBookId,
                    oldBookId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ur;
    }

    public List<Book> getBooksByIds(List<String> ids) throws Exception {
        // A null list gives null rather than an empty list.
        if (ids == null) {
            return null;
        }
        QueryBuilder<Book, String> qb = this.getBookDao().queryBuilder();
        qb.setWhere(qb.where().in("bookID", ids));
        return qb.query();
    }

    /**
     * Both ids and statuses must be non-null. The loop dereferences statuses directly, and the
     * in() call receives ids as it is.
     */
    public List<Book> getBooksByIdsAndStatus(List<String> ids, int[] statuses) throws Exception {
        QueryBuilder<Book, String> qb = this.getBookDao().queryBuilder();
        // pass the statuses as separate values, not as one nested array
        List<Integer> statusList = new ArrayList<>();
        for (int status : statuses) {
            statusList.add(status);
        }
        qb.setWhere(qb.where().in("bookID", ids).and().in("writestatus", statusList));
        return qb.query();
    }

    public Book getBookById(String bookID) throws Exception {
        Book book = null;
        try {
            // Returns null both when no row has this id and when the lookup threw.
            book = this.getBookDao().queryForId(bookID);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return book;
    }

    /**
     * Returns false for a null book or a blank id, or if the write threw. Otherwise the result is
     * whether a row with that id exists after the write.
     */
    public boolean saveBook(Book book) throws Exception {
        // Holding the lock keeps the write and the read-back below from interleaving with another
        // saveBook call.
        synchronized (lock) {
            if (book == null
                    || book.getBookID() == null
                    || book.getBookID().trim().length() == 0) {
                return false;
            }
            String bookDesc = book.getBookDesc();
            // The row is written with an empty bookDesc. The caller's value is put back on both
            // the failure path and the success path, so the caller's object keeps its description.
            book.setBookDesc("");
            try {
                // A downloadTime of 0 or less is replaced with the current time before the write.
                if (book.getDownloadTime() <= 0) {
                    book.setDownloadTime(System.currentTimeMillis());
                }
                this.getBookDao().createOrUpdate(book);
            } catch (Exception e) {
                e.printStackTrace();
                book.setBookDesc(bookDesc);
                return false;
            }
            book.setBookDesc(bookDesc);
            // This reassigns only the local variable. The caller's object is not replaced by the
            // re-read row.
            book = this.getBookDao().queryForId(book.getBookID());
            return book != null;
        }
    }

    /**
     * Unlike saveBook, this reports every failure by throwing. It does not set the group itself:
     * the book must already carry groupdId, or the check after the re-read throws. It takes no
     * lock and leaves downloadTime untouched.
     */
    public boolean saveBookToGroup(Book book, int groupdId) throws Exception {
        if (book == null) {
            throw new RuntimeException("book is null");
        }

        if (book.getBookID() == null || book.getBookID().trim().length() == 0) {
            throw new RuntimeException("book.id is null");
        }

        String bookDesc = book.getBookDesc();
        book.setBookDesc("");

        this.getBookDao().createOrUpdate(book);

        book.setBookDesc(bookDesc);

        Book bk = this.getBookDao().queryForId(book.getBookID());

        if (bk == null) {
            throw new RuntimeException("book insert failed");
        }

        if (bk.getGroupId() != groupdId) {
            throw new RuntimeException("bk.getGroupId() != groupdId");
        }

        return true;
    }


    public long countBooks() {
        long count = 0;
        try {
            // Returns 0 when counting threw, which callers cannot tell apart from an empty table.
            count = this.getBookDao().countOf();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return count;

    }


    /**
     * The map is used as a set. Keys are bookIDs with primaryCategory '1', lowercased through
     * StringUtil, and every value is null.
     */
    public Map<String, String> getCategoryOneBookIds() throws Exception {
        List<String[]> data = this.getBookDao().queryRaw(
                "select bookID from _book where primaryCategory = '1'").getResults();
        Map<String, String> map = new HashMap<>();
        if (data != null && data.size() > 0) {
            for (String[] row : data) {
                map.put(StringUtil.toLowerCase(row[0]), null);
            }
        }
        return map;
    }

    public int deleteBooksByIds(List<String> ids) throws Exception {
        // Null or empty input returns 0 without touching the database; otherwise the result is the
        // number of rows deleted.
        if (ids == null || ids.size() == 0) {
            return 0;
        }
        return this.getBookDao().deleteIds(ids);
    }


    public boolean deleteBookById(String id) throws Exception {
        // True only when at least one row was removed.
        return this.getBookDao().deleteById(id) > 0;
    }

    public boolean deleteBooksBySize(long bookSize) throws Exception {
        DeleteBuilder<Book, String> db = this.getBookDao().deleteBuilder();
        // Deletes only books of exactly this size whose bookFrom is 2, 3 or 10003. The result is
        // true if any were deleted.
        db.setWhere(db.where().eq("bookSize", bookSize).and()
                .in("bookFrom", Integer.valueOf(2),
                        Integer.valueOf(3),
                        Integer.valueOf(10003)));
        return db.delete() > 0;
    }

    public String getBookKey2ById(String bookID) {
        String bk2 = null;
        try {
            // Only the first returned row is read. The result is null when there is no row or the
            // query threw.
            List<String[]> data = this.getBookDao().queryRaw(
                    "select bookKey2 from _book where bookID=?",
                    bookID).getResults();
            if (data != null && data.size() > 0) {
                for (String[] row : data) {
                    bk2 = row[0];
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bk2;
    }

    /**
     * 把那些书加入分组
     */
    public int setBookGroup(List<String> ids, int groupId) throws Exception {
        // Null or empty ids return 0 without a database call. Otherwise the result is the number
        // of rows whose groupId was set.
        if (ids == null || ids.size() == 0) {
            return 0;
        }
        UpdateBuilder<Book, String> ub = this.getBookDao().updateBuilder();
        Where<Book, String> where = ub.where().in("bookID", ids);
        ub.updateColumnValue("groupId", groupId).setWhere(where);
        return ub.update();
    }

    /**
     * 为某些分组ID重置所有书籍分组ID为"0"（未分组）
     */

    public void resetGroupIds(List<Integer> groupIds) throws Exception {

        // Null or empty input returns without a database call. Otherwise every book in any of the
        // listed groups gets groupId 0.
        if (groupIds == null || groupIds.size() == 0) {
            return;
        }

        UpdateBuilder<Book, String> ub = this.getBookDao().updateBuilder();
        Where<Book, String> where = ub.where().in("groupId", groupIds);
        ub.updateColumnValue("groupId", 0).setWhere(where);

        ub.update();
    }

    public List<Book> getBooksByGroupIds(List<Integer> groupIds) throws Exception {
        // Returns null, not an empty list, for null or empty input.
        if (groupIds == null || groupIds.size() == 0) {
            return null;
        }
        QueryBuilder<Book, String> qb = getBookDao().queryBuilder();
        Where<Book, String> where = qb.where().in("groupId", groupIds);
        qb.setWhere(where);
        return qb.query();
    }

    /**
     * 获取本地书籍的文件名 key
     */
    public Map<String, String> getBookFileNameKeys() throws Exception {
        // The map is used as a set holding each bookID plus the suffix-less file names taken from
        // bookURL and ebookCoverURL. Blank names are skipped. Unlike getCategoryOneBookIds, the
        // keys are not lowercased.
        List<String[]> data = this.getBookDao().queryRaw(
                "select bookID,bookURL,ebookCoverURL from _book").getResults();
        Map<String, String> map = new HashMap<>();
        if (data != null && data.size() > 0) {
            for (String[] row : data) {
                map.put(row[0], null);
                String tmpFileName = IOUtil.getFileNameNoSuffix(row[1]);
                if (tmpFileName != null && tmpFileName.trim().length() > 0) {
                    map.put(tmpFileName, null);
                }
                tmpFileName = IOUtil.getFileNameNoSuffix(row[2]);
                if (tmpFileName != null && tmpFileName.trim().length() > 0) {
                    map.put(tmpFileName, null);
                }
            }
        }
        return map;
    }

    /**
     * 获取所有书籍的文件名和绑定的bookId，bookFrom列表
     */
    public Map<String, BookFileInfo> getBookFileInfoMap() throws Exception {
        Map<String, BookFileInfo> map = new HashMap<>();
        List<String[]> data = this.getBookDao().queryRaw(
                "select bookURL,bookFrom,bookID,writestatus from _book").getResults();
        if (data == null || data.size() == 0) {
            return map;
        }

        for (String[] row : data) {
            BookFileInfo bookFileInfo = new BookFileInfo();
            // Column 1 is bookFrom and column 3 writestatus. Unparseable values leave 0.
            String bookFromStr = row[1];
            if (bookFromStr == null || bookFromStr.trim().length() == 0) {
                bookFileInfo.setBookFrom(0);
            } else {
                int bookFromInt = 0;
                try {
                    bookFromInt = Integer.parseInt(bookFromStr);
                } catch (Exception e) {
                    e.printStackTrace(); //just ignore it
                }
                bookFileInfo.setBookFrom(bookFromInt);
            }
            bookFileInfo.setBookId(row[2]);
            try {
                int writeStatus = Integer.valueOf(row[3]);
                bookFileInfo.setWriteStatus(writeStatus);
            } catch (Exception e) {
            }

            String tmpBookURL = row[0];
            // A blank bookURL falls back to the bookID, so the file name can be derived from the
            // id instead.
            if (tmpBookURL == null || tmpBookURL.trim().length() == 0) {
                tmpBookURL = bookFileInfo.getBookId();
            }
            bookFileInfo.setUrl(tmpBookURL);
            String fileName = IOUtil.getFileNameNoSuffix(tmpBookURL);
            // Rows from which no file name can be derived are left out of the map.
            if (fileName == null || fileName.trim().length() == 0) {
                continue;
            }
            bookFileInfo.setFileName(fileName);
            // Keyed by file name, so a later row with the same name replaces an earlier one.
            map.put(fileName, bookFileInfo);
        }
        return map;
    }

    /**
     * The returned Book objects carry only bookID, bookKey2 and bookURL, and only books with
     * bookFrom 0 or 1 are included.
     */
    public List<Book> getDownloadableBooks() throws Exception {
        List<Book> list = new ArrayList<Book>();
        List<String[]> data = this.getBookDao().queryRaw(
                "select bookID,bookKey2,bookURL from _book where bookFrom=0 or bookFrom=1")
                .getResults();
        if (data != null && data.size() > 0) {
            for (String[] row : data) {
                Book book = new Book();
                book.setBookID(row[0]);
                book.setBookKey2(row[1]);
                book.setBookURL(row[2]);
                list.add(book);
            }
        }
        return list;
    }

    /**
     * Builds one name/size map per book with bookFrom 4. The raw size is divided by 1024 and
     * labelled KB; if the result exceeds 1024 it is divided again and labelled MB. For example,
     * 3145728 becomes 3072 KB and then 3 MB, each formatted by NumberUtil with one decimal. A size
     * that cannot be parsed keeps the default text.
     */
    public List<Map<String, String>> getLocalBookSizeInfos() throws Exception {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();

        List<String[]> data = this.getBookDao().queryRaw(
                "select bookTitle,bookSize from _book where bookFrom=4").getResults();
        if (data != null && data.size() > 0) {
            for (String[] row : data) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("name", row[0]);
                String size = "未知";
                try {
                    float sizeF = Float.valueOf(row[1]);
                    sizeF = sizeF / 1024;
                    size = NumberUtil.formatNumber(sizeF, 1) + " KB";
                    if (sizeF > 1024) {
                        sizeF = sizeF / 1024F;
                        size = NumberUtil.formatNumber(sizeF, 1) + "MB";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                map.put("size", size);
                list.add(map);
            }
        }
        return list;
    }

    public Book getLocalBookByTitle(String title) throws Exception {
        Book book = null;
        Map<String, Object> paramMap = new HashMap<String, Object>();
        // Matches the exact title among books with bookFrom "4" and returns the first hit, or null
        // when there is none.
        paramMap.put("bookTitle", title);
        paramMap.put("bookFrom", "4");
        List<Book> list = this.getBookDao().queryForFieldValues(paramMap);
        if (list != null && list.size() > 0) {
            book = list.get(0);
        }
        return book;
    }

    public Dao<Book, String> getBookDao() throws Exception {
        // databaseHelper must have been injected before the first call; otherwise this line throws
        // a NullPointerException.
        if (dao == null) {
            dao = databaseHelper.getDao(Book.class);
        }
        return dao;
    }


    public Map<String, String> getAllBookIds() throws Exception {
        // The map is used as a set of every bookID exactly as stored, with null values.
        List<String[]> data = this.getBookDao().queryRaw("select bookID from _book").getResults();
        Map<String, String> map = new HashMap<>();
        if (data != null && data.size() > 0) {
            for (String[] row : data) {
                map.put(row[0], null);
            }
        }
        return map;
    }

    public List<Book> getBooksByFrom() throws Exception {
        QueryBuilder<Book, String> qb = this.getBookDao().queryBuilder();
        // Takes no parameter: it always selects books with bookFrom 2 or 4.
        qb.setWhere(qb.where().eq("bookFrom", 2).or().eq("bookFrom", 4));
        return qb.query();
    }

    /**
     * Plain holder filled per row by getBookFileInfoMap. writeStatus and bookFrom stay 0 when
     * their column could not be parsed.
     */
    public static class BookFileInfo {
        private String fileName;
        private String bookId;
        private String url;
        private int writeStatus;
        private int bookFrom;

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public String getBookId() {
            return bookId;
        }

        public void setBookId(String bookId) {
            this.bookId = bookId;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public int getWriteStatus() {
            return writeStatus;
        }

        public void setWriteStatus(int writeStatus) {
            this.writeStatus = writeStatus;
        }

        public int getBookFrom() {
            return bookFrom;
        }

        public void setBookFrom(int bookFrom) {
            this.bookFrom = bookFrom;
        }

        /**
         * True for bookFrom 2, 3, 4 or 10003.
         */
        public  boolean isImported(){
            return bookFrom==4||bookFrom==2||bookFrom==3||bookFrom==10003;
        }
    }
}
