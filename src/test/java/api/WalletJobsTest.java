package api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pelverix.enums.UserType;
import com.pelverix.model.User;
import com.pelverix.util.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.AppServer;

/**
 * The money and engagement jobs (VIP with coins, wallet, sign-in, task centre, newcomer welfare, reading time)
 * through the app's api clients against the stand-in server, as the temp account the app starts with.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {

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
    public void buyVipWithCoinsUntilTheyRunOut() throws Exception {
        UserApi api = new UserApi();
        assertEquals(20, api.payVip(user.getUserID(), 30, UserType.temp).getGold());
        assertEquals("20", api.getBalance().getCoin());
        assertTrue(api.getUserVip(user.getUserID(), UserType.temp).getVipInfo().getVipFreeTime() > 0);
        try {
            api.payVip(user.getUserID(), 30, UserType.temp);
            fail("VIP bought without coins");
        } catch (Exception expected) {
            assertTrue(expected.getMessage().contains("余额不足"));
        }
        assertEquals("20", api.getBalance().getCoin());
    }
}
