package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.ServerRule;
import com.pelverix.model.User;
import com.pelverix.util.AppPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Daily sign-in (job 45): the sign screen shows the week from the server (User/FindSignDetails), signs today
 * (User/Sign) and shows the reward, then makes up the missed days of the week (User/RepairSign).
 */
@RunWith(RobolectricTestRunner.class)
public class SignDetailActivityTest {

    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void signingTodayShowsTheRewardAndMakingUpFillsTheWeek() throws Exception {
        User user = rule.tempUser();
        // coins enough to make up six days, as the app knows them after a recharge
        rule.server.addCoins(user.getUserID(), 100);
        // The app's own count is taken from the server's balance. Index 0 is coins and index 1 is
        // coupons.
        user.setAndroidGoldNum(rule.server.balance(user.getUserID())[0]);
        // Stored before the screen is built, so the screen starts with this user and count.
        AppPreferences.setUser(user);
        SignDetailActivity activity = Robolectric.buildActivity(SignDetailActivity.class).setup().get();
        View window = activity.getWindow().getDecorView();
        TextView button = (TextView) window.findViewById(R.id.sign_submit);
        TextView tips = (TextView) window.findViewById(R.id.sign_tips);
        // 今日签到 shows once the server's week has loaded and today is not yet signed.
        ServerRule.await(() -> "今日签到".contentEquals(button.getText()));
        assertEquals("已签到 0 天,签满 7 天抽大奖", tips.getText().toString());

        button.performClick();
        ServerRule.await(() -> tips.getText().toString().startsWith("已签到 1 天"));
        TextView reward = (TextView) window.findViewById(R.id.sign_award_coupon_number);
        assertEquals("10", reward.getText().toString());
        // One signed day gives 10 coupons, and the balance starts from none.
        assertEquals(10, rule.server.balance(user.getUserID())[1]);

        // the days of this week before today (the app's week: Monday first, China time)
        Calendar today = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so Monday gives (2 + 5) % 7 = 0,
        // Wednesday gives 2 and Sunday gives 6.
        int missed = (today.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        // On a Monday no earlier day exists to make up, and the test ends here.
        if (missed == 0) {
            assertEquals("今日已签", button.getText().toString());
            return;
        }
        assertEquals("补签" + missed + "天", button.getText().toString());
        // The first tap opens the make-up choice, and sign_repair_submit confirms it.
        button.performClick();
        window.findViewById(R.id.sign_repair_submit).performClick();
        // Six made-up days plus today fill the week, which changes the tip's form. On a Wednesday,
        // for example, it reads 已签到 3 天.
        String full = missed == 6 ? "本周已签满 7 天" : "已签到 " + (missed + 1) + " 天,签满 7 天抽大奖";
        ServerRule.await(() -> full.equals(tips.getText().toString()));
        // The reward shows only the made-up days, at 10 each, while the balance also counts today:
        // Wednesday gives 20 and 30.
        assertEquals(String.valueOf(10 * missed), reward.getText().toString());
        assertEquals(10 * (missed + 1), rule.server.balance(user.getUserID())[1]);
    }

    /**
     * The weekly draw (job 45): on a Sunday (the server's day) a week signed and made up in full opens the draw;
     * back from the draw page the screen fetches the prize (User/FindSignLuckyDetail), shows it, and the server
     * adds its coupons.
     */
    @Test
    public void aFullWeekOnSundayDrawsACouponPrize() throws Exception {
        User user = rule.tempUser();
        rule.server.addCoins(user.getUserID(), 100);
        user.setAndroidGoldNum(rule.server.balance(user.getUserID())[0]);
        AppPreferences.setUser(user);
        // The server's clock is fixed on a Sunday noon in China time, so the week has six days to
        // make up whatever the real date is.
        rule.server.setNow(new SimpleDateFormat("yyyy-MM-dd HH:mm Z", Locale.ROOT).parse("2025-06-15 12:00 +0800")
                .getTime());
        SignDetailActivity activity = Robolectric.buildActivity(SignDetailActivity.class).setup().get();
        View window = activity.getWindow().getDecorView();
        TextView button = (TextView) window.findViewById(R.id.sign_submit);
        TextView tips = (TextView) window.findViewById(R.id.sign_tips);
        ServerRule.await(() -> "今日签到".contentEquals(button.getText()));
        button.performClick();
        ServerRule.await(() -> "补签6天".contentEquals(button.getText()));
        button.performClick();
        window.findViewById(R.id.sign_repair_submit).performClick();
        ServerRule.await(() -> "立即抽奖".contentEquals(button.getText()));
        // Taken before the draw, so the prize is the difference afterwards.
        int coupons = rule.server.balance(user.getUserID())[1];

        button.performClick();
        // The draw page is not run; its intent is fed straight back as RESULT_OK, and that is what
        // makes the screen fetch the prize.
        Intent drawPage = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(drawPage, Activity.RESULT_OK, null);
        ServerRule.await(() -> "分享好运".contentEquals(button.getText()));
        int prize = rule.server.balance(user.getUserID())[1] - coupons;
        assertTrue(Arrays.asList(50, 100, 200).contains(prize));
        assertEquals("恭喜您本周抽得" + prize + "书券", tips.getText().toString());
    }
}
