package api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.core.sdk.utils.GsonUtil;
import com.google.gson.reflect.TypeToken;
import com.pelverix.enums.UserType;
import com.pelverix.model.NewWelfareItem;
import com.pelverix.model.PunchWeek;
import com.pelverix.model.ReadTimeItem;
import com.pelverix.model.Result;
import com.pelverix.model.TakeWelfareResult;
import com.pelverix.model.User;
import com.pelverix.model.VouchersInfo;
import com.pelverix.util.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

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
    public void signInOncePerDayAndMakeUpADay() throws Exception {
        UserApi api = new UserApi();
        assertFalse(((PunchWeek) api.getSignDetails(user.getUserID()).getReturnJSON()).isSignToday());
        assertEquals(10, api.sign(user.getUserID()).getCoupon());
        assertEquals(10, api.getBalance().getCoupon());
        try {
            api.sign(user.getUserID());
            fail("signed twice in a day");
        } catch (Exception expected) {
            assertEquals("msg:已签到", expected.getMessage());
        }
        assertTrue(((PunchWeek) api.getSignDetails(user.getUserID()).getReturnJSON()).isSignToday());
        String yesterday = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT)
                .format(System.currentTimeMillis() - 86400000L);
        assertEquals(10, api.repairSign(user.getUserID(), yesterday, false).getCoupon());
        assertEquals(20, api.getBalance().getCoupon());
    }

    @Test
    public void redeemACodeShowsInTheVouchers() throws Exception {
        UserApi api = new UserApi();
        assertEquals(100, api.exchange("WELCOME100").getCoupon());
        // parsed as VouchersTask parses the raw list
        Result<List<VouchersInfo>> list = GsonUtil.getGson().fromJson(api.getCouponList(user.getUserID()),
                new TypeToken<Result<List<VouchersInfo>>>() {
                }.getType());
        assertEquals(100, list.getReturnJSON().get(0).getCoupon());
        try {
            api.exchange("WELCOME100");
            fail("a code redeemed twice");
        } catch (Exception expected) {
            assertEquals(100, api.getBalance().getCoupon());
        }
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

    @Test
    public void newcomerGiftIsTakenOnce() throws Exception {
        UserApi api = new UserApi();
        NewWelfareItem gift = api.getWelfareConfigs().getWelfares().get(0);
        assertEquals(1, gift.getWelfare());
        assertEquals(1, gift.getStatus());
        TakeWelfareResult taken = api.takeWelfare(1);
        assertEquals(1, taken.getReward());
        assertEquals(50, taken.getNum());
        assertEquals(2, api.takeWelfare(1).getStatus());
        assertEquals(50, api.getBalance().getCoupon());
        assertEquals(2, api.getWelfareConfigs().getWelfares().get(0).getStatus());
    }

    @Test
    public void finishedTaskAddsCoins() throws Exception {
        UserApi api = new UserApi();
        assertEquals(Integer.valueOf(5), api.reportTaskSuccess(user.getUserID(), "share").get("gold"));
        assertEquals("55", api.getBalance().getCoin());
    }

    @Test
    public void anHourOfReadingBecomesVouchers() throws Exception {
        new BookApi().addReadTime("m1",
                Collections.singletonList(new ReadTimeItem("1001", 3600, "2026-01-01 10:00:00")));
        UserApi api = new UserApi();
        assertEquals(10, api.getUserWeekReadTimes().getCanExchangeCoupon());
        assertTrue(api.getTimeExchangeCoupon());
        assertEquals(10, api.getBalance().getCoupon());
        assertEquals(0, api.getUserWeekReadTimes().getCanExchangeCoupon());
    }
}
