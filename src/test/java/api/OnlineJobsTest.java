package api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pelverix.enums.CommentOrderType;
import com.pelverix.exception.GoldCoinTooLittleException;
import com.pelverix.model.Book;
import com.pelverix.model.BookCommentItem;
import com.pelverix.model.KeyWordSearchBooks;
import com.pelverix.model.OnLineBuyResult;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.model.User;
import com.pelverix.model.bookdetail.BookInfo;
import com.pelverix.util.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
    public void tempUserHasAnAccountWithStartCoins() throws Exception {
        assertFalse(user.getUserID().isEmpty());
        assertEquals("50", new UserApi().getBalance().getCoin());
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

    @Test
    public void readAnOnlineChapter() throws Exception {
        BookApi api = new BookApi();
        List<OnLineChapterInfo> chapters = api.getAllChapterInfo("1001");
        assertEquals(4, chapters.size());
        assertTrue(api.findChapterContent("1001", user.getUserID(), chapters.get(0).getId(), "c", "online")
                .getContent().contains("断剑"));
        // a chapter with a price is not handed out before it is bought
        assertNull(api.findChapterContent("1001", user.getUserID(), chapters.get(2).getId(), "c", "online"));
    }

    @Test
    public void buyAChapterWithEnoughCoins() throws Exception {
        OnLineBuyResult bought = new BookApi().purchaseChapters(book("1001"), user.getUserID(),
                Arrays.asList("100103"), "c", false, false);
        assertEquals(30, bought.getBuyCoin());
        assertTrue(bought.getContentlist().get(0).getContent().contains("北行"));
        assertEquals("20", new UserApi().getBalance().getCoin());
    }

    @Test
    public void buyAChapterWithoutEnoughCoins() throws Exception {
        BookApi api = new BookApi();
        api.purchaseChapters(book("1001"), user.getUserID(), Arrays.asList("100103"), "c", false, false);
        try {
            api.purchaseChapters(book("1001"), user.getUserID(), Arrays.asList("100104"), "c", false, false);
            fail("bought without coins");
        } catch (GoldCoinTooLittleException expected) {
            assertTrue(expected.getMessage().contains("余额不足"));
        }
        assertEquals("20", new UserApi().getBalance().getCoin());
    }

    @Test
    public void registerThenLoginWithAWrongPassword() throws Exception {
        UserApi api = new UserApi();
        api.getCaptchaImage();
        assertTrue(api.register("reader1", "pw1", "r@example.org", "r1", server.captchaText(user.getUserID())));
        try {
            api.login("reader1", "wrong", "c", null, null);
            fail("wrong password accepted");
        } catch (Exception expected) {
            assertEquals("密码错误", expected.getMessage());
        }
        assertEquals(user.getUserID(), api.login("reader1", "pw1", "c", null, null).getUserID());
    }

    @Test
    public void shelfIsSyncedWithTheServer() throws Exception {
        BookApi api = new BookApi();
        api.addOrRemoveFavourite("1002", 1, 1);
        assertEquals("1002", api.getCollectedBooks(1).getBooks().get(0).getId());
        api.addOrRemoveFavourite("1002", 1, 2);
        assertTrue(api.getCollectedBooks(1).getBooks().isEmpty());
    }

    @Test
    public void commentOnABook() throws Exception {
        CommunityApi api = new CommunityApi();
        String id = api.addBookComment("1002", "书评", "好书", 5);
        BookCommentItem first = api.getBookComments("1002", CommentOrderType.All, 1).getComments().get(0);
        assertEquals(id, first.getId());
        assertEquals("好书", first.getContent());
    }

    @Test
    public void rechargeOrderStaysUnpaidUntilTheProviderPays() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("userId", user.getUserID());
        new UserApi().createAlipayOrder(params, "1");
        String order = server.unpaidOrders(user.getUserID()).get(0);
        assertEquals("50", new UserApi().getBalance().getCoin());
        assertTrue(server.markOrderPaid(order));
        assertEquals("650", new UserApi().getBalance().getCoin());
    }

    private static Book book(String id) {
        Book b = new Book();
        b.setBookID(id);
        b.setBookFormat("online");
        return b;
    }
}
