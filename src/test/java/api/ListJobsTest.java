package api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelverix.enums.VIPReqType;
import com.pelverix.model.BigCategory;
import com.pelverix.model.bookdetail.BookRelatedSeries;
import com.pelverix.model.RecommendBook;
import com.pelverix.model.SmallCategory;
import com.pelverix.model.User;
import com.pelverix.model.bookdetail.BookItem;
import com.pelverix.util.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import server.AppServer;

/**
 * Book lists, recommendations and the VIP zone through the api calls their tasks make, against the stand-in
 * server, signed in as the app's silent temp account.
 */
@RunWith(RobolectricTestRunner.class)
public class ListJobsTest {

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
    public void createABookListThenFindAndFavouriteIt() throws Exception {
        BookSeriesApi api = new BookSeriesApi();
        // BookUploadTask's call
        assertTrue(api.createBookSeries("雨夜书单", "下雨天读", "1004", user.getUserID(), null));
        String id = null;
        for (BookRelatedSeries s : api.getSeriesByTag(1, null, 1).getSeriess()) {
            if ("雨夜书单".equals(s.getName())) {
                id = s.getId();
            }
        }
        assertEquals("雾港谜案", api.getSpecialSeries(id).getItems().get(0).getTitle());
        assertTrue(api.favouriteSeries(id, user.getUserID()));
        assertFalse(api.getSeries(1, null, null).isEmpty());
    }

    @Test
    public void recommendationsComeFromTheCatalogueAndFollowSavedCategories() throws Exception {
        UserApi api = new UserApi();
        assertTrue(api.saveUserCategory(user.getUserID(), "悬疑"));
        assertEquals(java.util.Arrays.asList("悬疑"), api.getUserCategories(user.getUserID()));
        List<RecommendBook> today = api.getRecBooksByDate(null).getBooks();
        assertEquals("1004", today.get(0).getBookId());
        assertFalse(api.getBookTailRecommend(1, 1).getBookTags().get(0).getBooks().isEmpty());
    }

    @Test
    public void vipZoneListsTheVipBooksByCondition() throws Exception {
        List<String> names = new ArrayList<>();
        for (BigCategory big : new CommunityApi().getBigCategories()) {
            names.add(big.getName());
        }
        assertTrue(names.contains("男生"));
        List<SmallCategory> vipCats = new CommunityApi().getVipCategories(2);
        String catId = null;
        for (SmallCategory c : vipCats) {
            if ("言情".equals(c.getName())) {
                catId = c.getId();
            }
        }
        List<BookItem> books = new BookApi().getVipBooksByConditions(1, VIPReqType.Category, catId).getBooks();
        assertEquals(1, books.size());
        assertEquals("晚风与你", books.get(0).getTitle());
        assertEquals(1, new BookApi().getVipBooksByConditions(1, VIPReqType.KeyWords, "晚风").getBooks().size());
    }
}
