/*
 * Saves and checks purchase records in _bk_extra_info_buy_record through an ORMLite Dao that is
 * fetched from the injected DbHelper on first use and then cached. Both operations print any
 * exception and report it as false.
 */
package com.pelverix.db;

import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.model.BookExtraInfoBuyRecord;
import com.j256.ormlite.dao.Dao;

public class BookExtraInfoBuyRecordDao {

    @Inject
    DbHelper databaseHelper;

    Dao<BookExtraInfoBuyRecord, String> dao = null;

    public Dao<BookExtraInfoBuyRecord, String> getDao() throws Exception {
        if (dao == null) {
            dao = databaseHelper.getDao(BookExtraInfoBuyRecord.class);
        }
        return dao;
    }

    public boolean saveBuyRecord(BookExtraInfoBuyRecord buyRecord) {
        try {
            getDao().createOrUpdate(buyRecord);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The match ignores case. Both ids are lowercased in Java and compared against LOWER() of the
     * stored columns, so "AbC" matches "abc". A failed query leaves ret at 0, giving false.
     */
    public boolean hasBuyRecord(String bookId, String userId) {
        long ret = 0;
        try {
            String bookIdLowerCase = StringUtil.toLowerCase(bookId);
            String userIdLowerCase = StringUtil.toLowerCase(userId);
            ret = getDao()
                    .queryRawValue(
                            "select count(1) from _bk_extra_info_buy_record where LOWER(bookId)=? and LOWER(userId)=?",
                            bookIdLowerCase, userIdLowerCase);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret > 0;
    }
}
