/*
 * Stores UpdateExtraInfo rows keyed by bookId and mirrors them in a static in-memory map. save
 * writes to the database and, only when that succeeds, to the map. loadCache fills the map from
 * findAll, and getByBookId reads only the map, so it returns null for ids not yet saved or loaded.
 */
package com.pelverix.db;

import com.google.inject.Singleton;
import com.pelverix.base.SupperApplication;
import com.pelverix.model.UpdateExtraInfo;
import com.j256.ormlite.dao.Dao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Singleton
public class UpdateExtraInfoDao {

    private static volatile Dao<UpdateExtraInfo, String> dao = null;

    private static final Map<String, UpdateExtraInfo> cache = new HashMap<>();

    public static boolean save(UpdateExtraInfo info) {
        boolean rs = false;
        Dao.CreateOrUpdateStatus status = null;
        if (info != null) {
            try {
                // An updateTime of zero or less is replaced with the current time before writing.
                if (info.getUpdateTime() <= 0L) {
                    info.setUpdateTime(System.currentTimeMillis());
                }
                status = getDao().createOrUpdate(info);
            } catch (Exception e) {
                e.printStackTrace();
            }
            rs = status != null && (status.isCreated() || status.isUpdated());
            if (rs) {
                getCache().put(info.getBookId(), info);
            }
        }

        return rs;
    }

    public static int deleteByIds(List<String> bookIds) throws Exception {
        // Removes database rows only; entries already in the cache map stay where they are.
        return getDao().deleteIds(bookIds);
    }

    public static List<UpdateExtraInfo> findAll() {
        List<UpdateExtraInfo> rs = null;
        try {
            rs = getDao().queryForAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns null, not an empty list, when the query throws.
        return rs;
    }

    public static Map<String, UpdateExtraInfo> getCache() {
        return cache;
    }

    public static void loadCache() {
        Map<String, UpdateExtraInfo> tempMap = new HashMap<>();
        List<UpdateExtraInfo> updateExtraInfos = findAll();
        if (updateExtraInfos != null) {
            for (UpdateExtraInfo item : updateExtraInfos) {
                tempMap.put(item.getBookId(), item);
            }
        }
        // Merges into the existing map without clearing it, so entries are added or replaced but
        // never removed here.
        if (tempMap.size() > 0) {
            cache.putAll(tempMap);
        }
    }

    public static UpdateExtraInfo getByBookId(String bookId){
        return cache.get(bookId);
    }

    private static Dao<UpdateExtraInfo, String> getDao() throws Exception {
        if (dao == null) {
            SupperApplication app = SupperApplication.getInstance();
            dao = DbHelper.getInstance(app).getDao(UpdateExtraInfo.class);
        }
        return dao;
    }

}
