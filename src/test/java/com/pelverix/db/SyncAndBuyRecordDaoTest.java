package com.pelverix.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.pelverix.model.BookExtraInfoBuyRecord;
import com.pelverix.model.ProgressSyncDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import roboguice.RoboGuice;

/**
 * Buy records and progress sync dates are stored in and read back from their tables.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncAndBuyRecordDaoTest {

    @Test
    public void buyRecordIsFoundForItsBookAndUser() {
        Application app = RuntimeEnvironment.getApplication();
        BookExtraInfoBuyRecordDao dao = RoboGuice.getInjector(app).getInstance(BookExtraInfoBuyRecordDao.class);
        BookExtraInfoBuyRecord record = new BookExtraInfoBuyRecord();
        record.setBookId("Book1");
        record.setUserId("Reader");
        assertTrue(dao.saveBuyRecord(record));
        // Saved as "Book1"/"Reader" and found as "book1"/"READER": the lookup ignores the case of
        // both ids.
        assertTrue(dao.hasBuyRecord("book1", "READER"));
        // The user matches when case is ignored, but the book does not, so no record is found.
        assertFalse(dao.hasBuyRecord("book2", "reader"));
    }

    @Test
    public void progressSyncDateIsReadBackIgnoringCase() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ProgressSyncDateDao dao = RoboGuice.getInjector(app).getInstance(ProgressSyncDateDao.class);
        // A user with no stored date reads back the 1970-01-01 00:00:00 default.
        assertEquals("1970-01-01 00:00:00", dao.getProgressSyncDate("Reader").getLastUpdateDate());
        ProgressSyncDate date = dao.getProgressSyncDate("Reader");
        date.setLastUpdateDate("2026-12-12 18:00:00");
        dao.saveProgressSyncDate(date);
        // The lower-case name finds the date saved under "Reader".
        assertEquals("2026-12-12 18:00:00", dao.getProgressSyncDate("reader").getLastUpdateDate());
        dao.resetProgressSyncDates();
        // After the reset, the default comes back.
        assertEquals("1970-01-01 00:00:00", dao.getProgressSyncDate("Reader").getLastUpdateDate());
    }
}
