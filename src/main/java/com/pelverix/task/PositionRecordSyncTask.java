/*
 * Returns the position records for bookId from the local DAO, and can first merge in the server's
 * copies. When syncEnabled is set and the saved user is not a temporary user, it fetches the note
 * progress and converts it with LoadBookRecordsTask.convertToRecords. It updates records whose rid
 * already exists locally and saves the rest. Any error during syncing is printed and ignored, so
 * the local records are still returned.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.db.PageInfoPositionRecordDao;
import com.pelverix.model.PageInfoPositionRecord;
import com.pelverix.model.UpdateUserNotesInfo;
import com.pelverix.model.User;
import com.pelverix.util.AppPreferences;

import api.UserApi;

import java.util.List;
import java.util.Map;

public class PositionRecordSyncTask extends BaseTask {

    /**
     * When false, run only reads local records.
     */
    private boolean syncEnabled = false;

    public PositionRecordSyncTask(Context context, String bookId, boolean syncEnabled) {
        super(context);
        this.bookId = bookId;
        this.syncEnabled = syncEnabled;
    }

    String bookId = null;

    @Inject
    PageInfoPositionRecordDao recordDao;

    @Inject
    UserApi userService;

    @Override
    public Object run() throws Exception {
        return loadPositionRecords();
    }


    public List<PageInfoPositionRecord> loadPositionRecords() throws Exception {

        if (syncEnabled) {
            try {
                User user = AppPreferences.getUser();
                if (user != null && !user.isTempUser()) {
                    String userId = user.getUserID();
                    List<UpdateUserNotesInfo> list = userService.getUserNoteProgress(userId, bookId);
                    // The rid map is read once before the loop. Records saved inside the loop are
                    // not added to it, so two remote records with the same rid both go through
                    // save.
                    Map<String, String> allRids = recordDao.getAllRids();
                    List<PageInfoPositionRecord> localList = LoadBookRecordsTask.convertToRecords(list);
                    if (localList != null && localList.size() > 0) {
                        for (PageInfoPositionRecord pageInfoPositionRecord : localList) {
                            // With a null rid map, every converted record is saved as new.
                            if (allRids != null && allRids.containsKey(pageInfoPositionRecord.getRid())) {
                                recordDao.updateRecord(pageInfoPositionRecord);
                                continue;
                            }
                            recordDao.save(pageInfoPositionRecord);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Read after the merge, so the result includes records synced from the server.
        List<PageInfoPositionRecord> list = recordDao.findByBookId(bookId);
        return list;
    }

}
