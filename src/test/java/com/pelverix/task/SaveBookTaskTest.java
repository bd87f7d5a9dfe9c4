package com.pelverix.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.pelverix.db.BookDao;
import com.pelverix.model.Book;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import roboguice.RoboGuice;

/**
 * Saving a book to the local database, as the buy screen does before it closes.
 */
@RunWith(RobolectricTestRunner.class)
public class SaveBookTaskTest {

    @Test
    public void bookAlreadyStoredIsSavedAgainInItsPlace() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BookDao bookDao = RoboGuice.getInjector(app).getInstance(BookDao.class);
        Book stored = new Book();
        stored.setBookID("saved-1");
        stored.setBookTitle("旧标题");
        assertTrue(bookDao.saveBook(stored));

        Book book = new Book();
        book.setBookID("saved-1");
        book.setBookTitle("城南旧事簿");
        assertTrue(new SaveBookTask(app, book).saveBook());

        Book read = bookDao.getBookById("saved-1");
        assertEquals("城南旧事簿", read.getBookTitle());
        assertEquals("0", read.getPrimaryCategory());
    }
}
