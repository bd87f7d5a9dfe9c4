/*
 * Reads and writes RechargeRecord rows through an ORMLite Dao keyed by orderId, which is taken
 * from the injected DbHelper on first use. There are two ways to look up by user. findByUserId
 * uses the query builder with an exact match. The two unnotified queries use raw SQL on
 * _recharge_record and compare LOWER(userId), so a difference in case still matches.
 */
package com.pelverix.db;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.pelverix.model.RechargeRecord;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Singleton
public class RechargeRecordDao {

    @Inject
    DbHelper databaseHelper;
    Dao<RechargeRecord, String> dao = null;

    public RechargeRecord findByOrderId(String orderId)throws Exception {
        // Returns null when no row has this orderId as its key.
        return getDao().queryForId(orderId);
    }

    public List<RechargeRecord> findByUserId(String userID)throws Exception {
        QueryBuilder<RechargeRecord, String> queryBuilder = getDao().queryBuilder();
        queryBuilder.setWhere(queryBuilder.where().eq("userId", userID));
        return queryBuilder.query();
    }

    public Map<String, String> getUnnotifiedPayChannels(String userID) throws Exception {

        String sql = "select orderId,payChannel from _recharge_record where noticeStatus=0 and LOWER(userId)=LOWER(?)";
        List<String[]> results = getDao().queryRaw(sql, userID).getResults();
        Map<String, String> list = new HashMap<String, String>();
        if (results != null && results.size() > 0) {
            for (String[] s : results) {
                // Each row maps orderId to payChannel, in the selected column order. When nothing
                // matches, the result is an empty map rather than null.
                list.put(s[0], s[1]);
            }
        }
        return list;
    }

    public List<RechargeRecord> findUnnotifiedByUserId(String userId) throws Exception {
        String sql = "select orderId,userId,price,goldNum from _recharge_record where payChannel=9 and noticeStatus=0 and LOWER(userId)=LOWER(?)";
        List<String[]> results = getDao().queryRaw(sql, userId).getResults();
        List<RechargeRecord> list = new ArrayList<RechargeRecord>();
        if (results != null && results.size() > 0) {
            for (String[] s : results) {
                RechargeRecord record = new RechargeRecord();
                record.setOrderId(s[0]);
                record.setUserId(s[1]);
                // Columns come back as strings, so a null or non-numeric price or goldNum throws
                // here and the whole call fails.
                record.setPrice(Float.valueOf(s[2]));
                record.setGoldNum(Integer.parseInt(s[3]));
                list.add(record);
            }
        }
        return list;
    }

    public boolean save(RechargeRecord record) throws Exception {
        boolean rs = false;
        if (record!=null){
            Dao.CreateOrUpdateStatus status=getDao().createOrUpdate(record);
            if (status!=null){
                // True if the row was inserted or an existing orderId was updated. A null record
                // returns false without touching the database.
                rs=status.isCreated()||status.isUpdated();
            }
        }
        return rs;
    }

    private Dao<RechargeRecord, String> getDao() throws Exception {
        // Created on the first call and reused afterwards, so databaseHelper must already be
        // injected by then.
        if (dao == null) {
            dao = databaseHelper.getDao(RechargeRecord.class);
        }
        return dao;
    }

}
