package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.core.sdk.utils.GsonUtil;
import com.pelverix.R;
import com.pelverix.model.Book;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.model.TempPayInfo;
import com.pelverix.model.User;
import com.pelverix.model.VipInfo;
import com.pelverix.task.online.DownloadOnLineFreeBookTask;
import com.pelverix.util.AppPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The price of a chapter and the chapter gate: free chapters, VIP books in the VIP time, enough
 * coins (pay) and too few coins (the recharge panel of the buy screen).
 */
@RunWith(RobolectricTestRunner.class)
public class R2aActivityTest {

    /**
     * One day in milliseconds: 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    @After
    public void clearUser() {
        // Both are stored preferences, so clearing them keeps VIP time and the user out of later
        // tests.
        AppPreferences.setVipInfo(null);
        AppPreferences.setUser(null);
    }

    /**
     * Gson fills the fields straight from JSON; the third argument is the chapter index.
     */
    private static OnLineChapterInfo chapter(String id, int coin, int index) {
        return GsonUtil.getGson().fromJson("{\"id\":\"" + id + "\",\"coin\":" + coin + ",\"chapterIndex\":" + index + "}",
                OnLineChapterInfo.class);
    }

    /**
     * Tag 200 is treated as a VIP book below and tag 0 as an ordinary one.
     */
    private static Book book(int tag) {
        Book book = new Book();
        book.setBookID("r2a-book-" + tag);
        book.setBookTitle("书" + tag);
        book.setBookScore(1.5f);
        book.setBookTag(tag);
        return book;
    }

    private static void login(int coins) {
        User user = new User();
        user.setUserID("r2a-user");
        user.setAndroidGoldNum(coins);
        user.setExtra1("0");
        AppPreferences.setUser(user);
    }

    @Test
    public void freeChapterPassesTheGateWithoutPaying() {
        login(0);
        OnLineChapterInfo free = chapter("c0", 0, 0);
        Book book = book(0);
        assertEquals(0, R2aActivity.getChapterPayInfo(free, free.getCoin(), book).getPayNum());
        // The last argument is the price to pay, which is 0 here.
        assertEquals(DownloadOnLineFreeBookTask.STATE_OK, DownloadOnLineFreeBookTask.getChapterState(free, book, 0));
    }

    @Test
    public void vipBookIsFreeWhileVipTimeLastsAndOtherBooksCostEightyPercent() {
        login(0);
        VipInfo vip = new VipInfo();
        long now = System.currentTimeMillis();
        // The VIP window runs from a day ago to ten days ahead, so it contains now.
        vip.setVipStartTime(now - DAY);
        vip.setVipEndTime(now + 10 * DAY);
        AppPreferences.setVipInfo(vip);
        OnLineChapterInfo paid = chapter("c1", 30, 5);

        Book vipBook = book(200);
        assertEquals(0, R2aActivity.getChapterPayInfo(paid, 30, vipBook).getPayNum());
        assertEquals(DownloadOnLineFreeBookTask.STATE_OK, DownloadOnLineFreeBookTask.getChapterState(paid, vipBook, 30));

        TempPayInfo other = R2aActivity.getChapterPayInfo(paid, 30, book(0));
        // 30 coins at 0.8 gives 24.
        assertEquals(24, other.getPayNum());
        assertEquals(0.8f, other.getDiscount(), 0.0001f);
    }

    @Test
    public void enoughCoinsAsksToPayTheChapterPrice() {
        login(50);
        OnLineChapterInfo paid = chapter("c2", 30, 5);
        Book book = book(0);
        int pay = R2aActivity.getChapterPayInfo(paid, paid.getCoin(), book).getPayNum();
        assertEquals(30, pay);
        // 50 coins cover the 30-coin price, so the chapter only needs paying.
        assertEquals(DownloadOnLineFreeBookTask.STATE_NEED_PAY, DownloadOnLineFreeBookTask.getChapterState(paid, book, pay));
    }

    @Test
    public void tooFewCoinsShowsTheRechargePanel() {
        login(10);
        OnLineChapterInfo paid = chapter("c3", 30, 5);
        Book book = book(0);
        // 10 coins are fewer than 30, so the gate asks for a recharge.
        assertEquals(DownloadOnLineFreeBookTask.STATE_COIN_NOT_ENOUGH, DownloadOnLineFreeBookTask.getChapterState(paid, book, 30));

        Intent intent = SignleBuyActivity.createIntent(RuntimeEnvironment.getApplication(), book, paid);
        SignleBuyActivity activity = Robolectric.buildActivity(SignleBuyActivity.class, intent).setup().get();
        assertFalse(activity.isRechargeShown());
        activity.onSingleBuy(null, paid, new Bundle());
        assertTrue(activity.isRechargeShown());
        TextView need = (TextView) activity.findViewById(R.id.act_signle_buy_recharge_need_tv);
        // The message names the chapter's full price.
        assertTrue(need.getText().toString(), need.getText().toString().contains("30 金币"));

        activity.findViewById(R.id.act_signle_buy_recharge_btn).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(R1Activity.class.getName(), next.getComponent().getClassName());
    }
}
