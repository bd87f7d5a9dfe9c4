package api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelverix.model.KeyWordSearchBooks;
import com.pelverix.model.User;
import com.pelverix.model.bookdetail.BookInfo;
import com.pelverix.util.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.AppServer;

/**
 * The online jobs through the app's api clients against the stand-in server: each starts as the app does,
 * with the silent temp account (UserApi.login with an empty name), signed and wrapped as the app signs.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineJobsTest {

    private AppServer server;
    private User user;

    @Before
    public void startServerAndTempUser() throws Exception {
        server = new AppServer().start(0);
        System.setProperty(ApiClient.SERVER_PROPERTY, server.getUrl());
        user = new UserApi().login("", "", "c", null, null);
        AppPreferences.setUser(user);
    }

    @After
    public void stopServer() {
        AppPreferences.setUser(null);
        System.setProperty(ApiClient.SERVER_PROPERTY, "http://127.0.0.1:9");
        server.stop();
    }

    @Test
    public void searchAWordListsTheBooks() throws Exception {
        KeyWordSearchBooks found = new BookApi().searchBooksByKeyWords("林远舟", 1, 50);
        assertEquals(2, found.getBooks().size());
        assertTrue(new UserApi().searchLenovo("雾").getBooks().contains("雾港谜案"));
    }

    @Test
    public void openABookShowsItsDetail() throws Exception {
        BookInfo info = new BookApi().getBookDetail("1001", null);
        assertEquals("星河剑歌", info.getBook().getBookTitle());
    }
}
