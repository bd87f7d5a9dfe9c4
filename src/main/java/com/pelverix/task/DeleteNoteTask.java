package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.db.PageInfoPositionRecordDao;

/**
 * Deletes a note/highlight by rid. With deleteNow (notes of local books, which are never synced)
 * the row is removed at once; otherwise it is marked deleted (opState 2), and UploadNotesTask
 * tells the server and removes it on its next run.
 */
public class DeleteNoteTask extends BaseTask {

    @Inject
    PageInfoPositionRecordDao recordDao;

    private final String rid;

    private final boolean deleteNow;

    public DeleteNoteTask(Context context, String rid, boolean deleteNow) {
        super(context);
        this.rid = rid;
        this.deleteNow = deleteNow;
    }

    @Override
    protected Object run() throws Exception {
        // rid is passed on as given, and the dao's own result is returned from whichever branch
        // runs.
        return deleteNow ? recordDao.deleteById(rid) : recordDao.markDeletedByRid(rid);
    }
}
