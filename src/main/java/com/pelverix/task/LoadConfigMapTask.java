/*
 * Task that returns, as its result, the map that BookDao.getAllBookIds reads. The injected dao
 * field is used directly, with no null check.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.db.BookDao;

import java.util.Map;

public class LoadConfigMapTask extends BaseTask {

    @Override
    protected Object run() throws Exception {
        return this.loadMap();
    }

    @Inject
    BookDao dao;

    public LoadConfigMapTask(Context context) {
        super(context);
    }

    protected Map<String, String> loadMap() throws Exception {
        return dao.getAllBookIds();
    }

}
