package api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pelverix.exception.GoldCoinTooLittleException;
import com.pelverix.model.AwardRecordResult;
import com.pelverix.model.BookRewards;
import com.pelverix.model.User;
import com.pelverix.model.resp.AwardInfo;
import com.pelverix.util.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.AppServer;

/** Tipping a book's author and the tip records, as BookReadingReward(Record)Activity do it through BookApi. */
@RunWith(RobolectricTestRunner.class)
public class BookRewardTest {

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
    public void tipABookCostsCoinsAndShowsInTheRecords() throws Exception {
        BookApi api = new BookApi();
        AwardInfo info = api.getBookAwardInfo("1001", false);
        String flowers = info.getGifts().get(0).getId();
        int price = info.getGifts().get(0).getCoinNum();

        assertEquals(String.valueOf(50 - price), api.reward("1001", flowers).get("coin"));
        assertEquals(String.valueOf(50 - price), new UserApi().getBalance().getCoin());

        AwardRecordResult records = api.getBookAwardList("1001", false, 1, 20);
        assertEquals(1, records.getAwardRecords().size());
        assertEquals(info.getGifts().get(0).getName(), records.getAwardRecords().get(0).getGiftName());
        assertEquals(1, api.getBookAwardInfo("1001", false).getRanking());
        BookRewards tippers = new BookSeriesApi().getBookGrantList("1001", 1);
        assertEquals(1, tippers.getCount());
        assertEquals(price, tippers.getNum());

        // a gift dearer than the balance is refused and costs nothing
        String dearest = info.getGifts().get(info.getGifts().size() - 1).getId();
        try {
            api.reward("1001", dearest);
            fail("tipped without coins");
        } catch (GoldCoinTooLittleException expected) {
            assertEquals(String.valueOf(50 - price), new UserApi().getBalance().getCoin());
        }
    }

    @Test
    public void newRecommendationsComeFromTheCategory() throws Exception {
        assertFalse(new BookApi().getNewRecommendBooks(1).getBooks().isEmpty());
        assertTrue(new BookApi().getNewRecommendBooks(1).getBooks().size()
                < new BookApi().getNewRecommendBooks(999).getBooks().size());
    }
}
