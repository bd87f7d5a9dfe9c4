/*
 * Reads the stored OtherConfig. When one exists, its sort type is copied into AppPreferences as
 * the last sort type before the config is returned. A null config leaves the preferences untouched
 * and returns null.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.db.OtherConfigDao;
import com.pelverix.model.OtherConfig;
import com.pelverix.util.AppPreferences;

public class OtherConfigTask extends BaseTask {

    public OtherConfigTask(Context context) {
        super(context);

    }

    @Inject
    OtherConfigDao configDao;

    @Override
    protected Object run() throws Exception {
        return loadConfig();
    }

    protected OtherConfig loadConfig() throws Exception {
        OtherConfig otherConfig = configDao.getOtherConfig();
        if (otherConfig != null) {
            AppPreferences.setLastSortType(otherConfig.getSortType());
        }
        return otherConfig;
    }

}
