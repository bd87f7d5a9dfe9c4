package com.pelverix.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.pelverix.model.Book;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import roboguice.RoboGuice;

/**
 * The shelf's book table read back by file name, as the local scans and the import use it.
 */
@RunWith(RobolectricTestRunner.class)
public class BookDaoTest {

    @Test
    public void fileInfoMapKeepsEachBooksSourceAndWritingStatus() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BookDao dao = RoboGuice.getInjector(app).getInstance(BookDao.class);
        Book book = new Book();
        book.setBookID("imported-1");
        book.setBookTitle("城南旧事簿");
        book.setBookURL("/sdcard/books/chengnan.txt");
        book.setBookFrom(2);
        book.setWritestatus(101);
        assertTrue(dao.saveBook(book));

        BookDao.BookFileInfo info = dao.getBookFileInfoMap().get("chengnan");
        assertEquals("imported-1", info.getBookId());
        assertEquals(2, info.getBookFrom());
        assertEquals(101, info.getWriteStatus());
        assertTrue(info.isImported());
    }
}
