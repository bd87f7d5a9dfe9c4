/*
 * Persists UpdateProgressParam rows through a Dao taken lazily from the injected DbHelper, and
 * looks them up by user_id.
 */
package com.pelverix.db;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.pelverix.model.UpdateProgressParam;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Singleton
public class UpdateProgressDao {

    @Inject
    DbHelper databaseHelper;
    Dao<UpdateProgressParam, String> dao = null;

    public List<UpdateProgressParam> findByUserId(String userId) throws Exception {
        Map<String, Object> params=new HashMap<>();
        params.put("user_id", userId);
        // Matches the user_id column exactly and returns an empty list when no row matches.
        return getDao().queryForFieldValues(params);
    }

    public void save(UpdateProgressParam param) throws Exception {
        // Inserts or updates by id. The create-or-update status is not checked.
        getDao().createOrUpdate(param);
    }

    public void deleteAll() throws Exception {
        DeleteBuilder<UpdateProgressParam, String> deletebuilder=getDao().deleteBuilder();
        // Only rows whose book_id is not null are deleted, so rows with a null book_id remain.
        deletebuilder.setWhere(deletebuilder.where().isNotNull("book_id"));
        deletebuilder.delete();
    }

    private Dao<UpdateProgressParam, String> getDao() throws Exception {
        if (dao == null) {
            dao = databaseHelper.getDao(UpdateProgressParam.class);
        }
        return dao;
    }

}
