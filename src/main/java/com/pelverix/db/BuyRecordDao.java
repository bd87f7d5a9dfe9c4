/*
 * Reads and saves purchase records through an ORMLite Dao fetched from DbHelper on first use.
 * There are two ways to get an instance. Guice can inject one, or getInstance can build one itself
 * and set DbHelper.getInstance() by hand through setDatabaseHelper. These are separate objects,
 * each with its own cached Dao.
 */
package com.pelverix.db;

import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.pelverix.model.BuyRecord;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Singleton
public class BuyRecordDao {

    @Inject
    DbHelper databaseHelper;

    Dao<BuyRecord, String> dao = null;

    /**
     * Filled on the first getInstance call and returned by every later call.
     */
    private static BuyRecordDao _instance = null;

    public void setDatabaseHelper(DbHelper dbHelper) {
        this.databaseHelper = dbHelper;
    }

    public List<BuyRecord> getBuyRecordsByUser(String userId) throws Exception {
        QueryBuilder<BuyRecord, String> qb = this.getDao().queryBuilder();
        Where<BuyRecord, String> where = qb.where().eq("userId", userId);
        // Orders by createTime descending, so the newest purchase comes first.
        qb.orderBy("createTime", false).setWhere(where);
        return qb.query();
    }

    public BuyRecord findBuyRecord(String userId, String bookId) {
        // An empty userId returns null without querying. Otherwise the result is the first record
        // matching both userId and bookId, or null when none matches or the query threw.
        if (StringUtil.isEmpty(userId)) {
            return null;
        }

        try {
            Map<String, Object> fm = new HashMap<String, Object>();
            fm.put("userId", userId);
            fm.put("bookId", bookId);
            List<BuyRecord> list = this.getDao().queryForFieldValues(fm);
            if (list == null || list.size() == 0) {
                return null;
            }
            return list.get(0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public boolean saveBuyRecord(BuyRecord buyRecord) throws Exception {
        if (buyRecord == null) {
            return false;
        }
        // Returns true when createOrUpdate reports a row created or updated. A null status or a
        // null record gives false.
        Dao.CreateOrUpdateStatus cus = this.getDao().createOrUpdate(buyRecord);
        if (cus != null && (cus.isCreated() || cus.isUpdated())) {
            return true;
        }
        return false;
    }

    private Dao<BuyRecord, String> getDao() throws Exception {
        if (this.dao == null) {
            this.dao = this.databaseHelper.getDao(BuyRecord.class);
        }
        return this.dao;
    }

    public static BuyRecordDao getInstance() {
        if (_instance == null) {
            _instance = new BuyRecordDao();
            // Without this call databaseHelper would stay null, because Guice injects only
            // instances it creates itself.
            _instance.setDatabaseHelper(DbHelper.getInstance());
        }
        return _instance;
    }

}
