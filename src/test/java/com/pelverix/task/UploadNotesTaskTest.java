package com.pelverix.task;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.app.Application;

import com.pelverix.db.PageInfoPositionRecordDao;
import com.pelverix.model.PageInfoPositionRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import api.UserApi;
import roboguice.RoboGuice;

/**
 * Notes upload: a note deleted on the device is sent as a deletion and removed locally once the server takes it.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadNotesTaskTest {

    @Test
    public void deletedNoteStaysPendingWhenTheServerRefusesTheUpload() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PageInfoPositionRecordDao notes = RoboGuice.getInjector(app).getInstance(PageInfoPositionRecordDao.class);
        PageInfoPositionRecord note = new PageInfoPositionRecord("note-1", "6f1c2d3e-0000-4000-8000-000000001002", 0, 1, 2, 1, 8, 1, 0, 0,
                "第一章", "城南的旧巷", "伏笔", System.currentTimeMillis(), "城南的旧巷", "城南旧事簿", "苏青禾", "", "1", "", 2,
                System.currentTimeMillis(), 0, 0);
        notes.save(note);

        UploadNotesTask task = new UploadNotesTask(app);
        task.userApi = new UserApi() {
            @Override
            public boolean updateNoteProgress(String userId, String updateUserNotesInfo) {
                return false; // the server answers with a status other than "1"
            }
        };
        assertFalse(task.uploadNotes(new Account("reader", app.getPackageName())));
        assertTrue(notes.exists(note));
    }
}
