/*
 * Keeps per-book extra info keyed by bookId and counts purchase records for a book. It uses two
 * ORMLite Daos, each fetched from the injected DbHelper on first use and then cached.
 * saveExtraInfo and getExtraInfo print exceptions and return false or null, while
 * hasBuyRecordForBook lets them propagate.
 */
package com.pelverix.db;

import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.model.BookExtraInfo;
import com.pelverix.model.BookExtraInfoBuyRecord;
import com.j256.ormlite.dao.Dao;

public class BookExtraInfoDao {

    @Inject
    DbHelper databaseHelper;

    Dao<BookExtraInfo, String> extraInfoDao = null;

    Dao<BookExtraInfoBuyRecord, String> buyRecordDao = null;

    public Dao<BookExtraInfo, String> getExtraInfoDao() throws Exception {
        if (extraInfoDao == null) {
            extraInfoDao = databaseHelper.getDao(BookExtraInfo.class);
        }
        return extraInfoDao;
    }

    public boolean saveExtraInfo(BookExtraInfo bookExtraInfo) {
        try {
            getExtraInfoDao().createOrUpdate(bookExtraInfo);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns null both when no row exists for bookId and when the lookup threw.
     */
    public BookExtraInfo getExtraInfo(String bookId) {
        BookExtraInfo bookExtraInfo = null;
        try {
            bookExtraInfo = getExtraInfoDao().queryForId(bookId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bookExtraInfo;
    }

    public Dao<BookExtraInfoBuyRecord, String> getBuyRecordDao() throws Exception {
        if (buyRecordDao == null) {
            buyRecordDao = databaseHelper.getDao(BookExtraInfoBuyRecord.class);
        }
        return buyRecordDao;
    }

    /**
     * The bookId is lowercased and compared with LOWER(bookId), so a record stored with any letter
     * case counts. The result is true when at least one record matches.
     */
    public boolean hasBuyRecordForBook(String bookId, String userId) throws Exception {
        String bookIdLowerCase = StringUtil.toLowerCase(bookId);
        long count = getBuyRecordDao()
                .queryRawValue(
                        "select count(1) from _bk_extra_info_buy_record where LOWER(bookId)=?",
                        bookIdLowerCase);
        return count > 0;
    }

}
