/*
 * Reads the sample-book map from the local record DAO and returns it unchanged as the task result,
 * with no account check or network call.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.db.PageInfoPositionRecordDao;
import com.pelverix.db.PageInfoPositionRecordDao.TempSampleBook;

import java.util.Map;

public class ListSampleBooksTask extends BaseTask {

    @Inject
    PageInfoPositionRecordDao recordDao;

    public ListSampleBooksTask(Context context) {
        super(context);
    }

    @Override
    public Object run() throws Exception {
        return getSampleBooks();
    }

    public Map<String, TempSampleBook> getSampleBooks() throws Exception {
        return recordDao.getSampleBooks();
    }
}
