/*
 * Task that loads the PageInfoPositionRecord list for one book id from PageInfoPositionRecordDao.
 * The id comes from the constructor and is passed to findByBookId unchanged.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.db.PageInfoPositionRecordDao;
import com.pelverix.model.PageInfoPositionRecord;

import java.util.List;

public class LoadPagePositionRecordsTask extends BaseTask {

    @Override
    protected Object run() throws Exception {
        return this.loadRecords();
    }

    @Inject
    PageInfoPositionRecordDao dao;

    private String bookId;

    public LoadPagePositionRecordsTask(Context context,String bookId) {
        super(context);
        this.bookId=bookId;
    }

    protected List<PageInfoPositionRecord> loadRecords() throws Exception {
        return dao.findByBookId(bookId);
    }

}
