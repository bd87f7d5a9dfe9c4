/*
 * Stores, per user, the date of the last progress sync, with a case-insensitive lookup by user id.
 * getProgressSyncDate finds the stored id spelling with raw SQL, loads that row, and otherwise
 * builds an unsaved default dated at the start of the epoch. saveProgressSyncDate writes a record
 * back, and resetProgressSyncDates sets every stored date back to that same starting value. The
 * Dao comes lazily from the injected DbHelper.
 */
package com.pelverix.db;

import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.model.ProgressSyncDate;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.util.List;

public class ProgressSyncDateDao {
    @Inject
    DbHelper dbHelper;
    Dao<ProgressSyncDate, String> progressSyncDateDao = null;

    public ProgressSyncDate getProgressSyncDate(String userId) throws Exception {
        String userIdTmp = null;
        // the user id is bound as a parameter, not concatenated into the query
        String[] sqls = new String[]{"select _id from _ProgressSyncDate where LOWER(_id)=LOWER(?)",
                "select _id from _ProgressSyncDate where _id =? COLLATE NOCASE",};
        // The second query runs only when the first threw or matched nothing; the loop stops at
        // the first query that returns an id.
        for (String sql : sqls) {
            try {
                List<String[]> idList = this.getProgressSyncDateDao().queryRaw(sql, userId).getResults();
                if (idList != null && idList.size() > 0) {
                    for (String[] temp : idList) {
                        // Only the first matching row is used, so if two ids differ only by case,
                        // whichever the database returns first wins.
                        userIdTmp = temp[0];
                        break;
                    }
                }
                if (userIdTmp != null) {
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ProgressSyncDate progressSyncDate = null;
        try {
            // Querying by the id as stored, rather than the caller's spelling, lets the
            // exact-match queryForId find the row.
            progressSyncDate = StringUtil.isNotEmpty(userIdTmp) ? this.getProgressSyncDateDao().queryForId(userIdTmp) : null;
        } catch (Exception e) {
            e.printStackTrace();
            progressSyncDate = null;
        }
        if (progressSyncDate == null) {
            progressSyncDate = new ProgressSyncDate();
            progressSyncDate.setUserId(userId);
            // The returned default is not written to the database; it is stored only once passed
            // to saveProgressSyncDate.
            progressSyncDate.setLastUpdateDate("1970-01-01 00:00:00");
        }
        return progressSyncDate;
    }

    public void saveProgressSyncDate(ProgressSyncDate progressSyncDate) throws Exception {
        if (progressSyncDate != null)
            this.getProgressSyncDateDao().createOrUpdate(progressSyncDate);
    }

    public void resetProgressSyncDates() throws Exception {
        UpdateBuilder<ProgressSyncDate, String> updateBuilder = this.getProgressSyncDateDao().updateBuilder();
        // The builder has no where clause, so every row in the table is updated.
        updateBuilder.updateColumnValue("lastUpdateDate", "1970-01-01 00:00:00");
        updateBuilder.update();
    }

    private Dao<ProgressSyncDate, String> getProgressSyncDateDao() throws Exception {
        if (progressSyncDateDao == null) {
            progressSyncDateDao = dbHelper.getDao(ProgressSyncDate.class);
        }
        return progressSyncDateDao;
    }
}
