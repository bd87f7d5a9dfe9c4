/*
 * Keeps a single reader style row under id 1, falling back to the default from
 * ReaderStyle.getInstace when it cannot be read. The Dao is fetched lazily from the injected
 * DbHelper.
 */
package com.pelverix.db;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.pelverix.core.ReaderStyle;
import com.j256.ormlite.dao.Dao;

@Singleton
public class ReaderStyleDao {
    @Inject
    DbHelper dbHelper;
    Dao<ReaderStyle, Integer> readerStyleDao = null;

    public void saveReaderStyle(ReaderStyle readerStyle) throws Exception {
        if (readerStyle != null) {
            // Forcing id 1 makes every save replace the same row that getReaderStyle reads.
            readerStyle.setId(1);
            this.getReaderStyleDao().createOrUpdate(readerStyle);
        }
    }

    public ReaderStyle getReaderStyle() throws Exception {
        ReaderStyle readerStyle = null;
        try {
            // Any query error is ignored, and both an error and a missing row lead to the default
            // instance, which is not saved here.
            readerStyle = this.getReaderStyleDao().queryForId(1);
        } catch (Exception e) {
        }


        if (readerStyle == null) {
            readerStyle = ReaderStyle.getInstace();
        }
        return readerStyle;
    }

    private Dao<ReaderStyle, Integer> getReaderStyleDao() throws Exception {
        if (readerStyleDao == null) {
            readerStyleDao = dbHelper.getDao(ReaderStyle.class);
        }
        return readerStyleDao;
    }
}
