/*
 * Loads the single OtherConfig row, falling back to a new default when the table is empty; the
 * ORMLite Dao is fetched lazily from the injected DbHelper and cached for later calls.
 */
package com.pelverix.db;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.pelverix.model.OtherConfig;
import com.j256.ormlite.dao.Dao;

@Singleton
public class OtherConfigDao
{
    @Inject
    DbHelper dbHelper;
    Dao<OtherConfig, Integer> otherConfigDao = null;

    public OtherConfig getOtherConfig() throws Exception
    {
        long count = this.getOtherConfigDao().countOf();
        // When rows exist, only id 1 is read; if no row has that id, ORMLite's queryForId returns
        // null.
        OtherConfig otherConfig = count <= 0 ? OtherConfig.getNewInstace() : this.getOtherConfigDao().queryForId(1);
        return otherConfig;
    }

    private Dao<OtherConfig, Integer> getOtherConfigDao() throws Exception
    {
        if (otherConfigDao == null)
        {
            otherConfigDao = dbHelper.getDao(OtherConfig.class);
        }
        return otherConfigDao;
    }


}
