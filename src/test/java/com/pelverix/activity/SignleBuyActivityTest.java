package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.core.sdk.utils.IOUtil;
import com.pelverix.R;
import com.pelverix.ServerRule;
import com.pelverix.core.signlebuy.SignleBuyView;
import com.pelverix.model.Book;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.model.User;
import com.pelverix.util.PathUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import api.BookApi;

import java.time.Duration;

/**
 * Buy a chapter: the buy screen the reader opens on a paid chapter, its buy button, ChapterBuyTask →
 * /User/PurchaseChapter.
 */
@RunWith(RobolectricTestRunner.class)
public class SignleBuyActivityTest {

    @Rule
    public ServerRule rule = new ServerRule();

    /** The temp user with the app's account, on the buy screen of the book's first paid chapter (third, 30 coins). */
    private SignleBuyActivity openBuyScreen(User user) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // nothing of the book bought or cached yet: the app keeps both for the process (memory, files dir)
        BookReadingActivityNew.clearBuyHistory();
        IOUtil.delete(PathUtil.getOnlineBookDir("6f1c2d3e-0000-4000-8000-000000001001"));
        AccountManager.get(app).addAccountExplicitly(new Account(user.getUserID(), app.getPackageName()), user.getLgaxy(), null);
        Book book = new BookApi().getBookDetail("6f1c2d3e-0000-4000-8000-000000001001", null).getBook();
        // Index 2 is the third chapter, the first paid one.
        OnLineChapterInfo paid = new BookApi().getAllChapterInfo("6f1c2d3e-0000-4000-8000-000000001001").get(2);
        SignleBuyActivity activity = Robolectric.buildActivity(SignleBuyActivity.class,
                SignleBuyActivity.createIntent(app, book, paid)).setup().get();
        // The pages view appears only once the chapter data has loaded.
        ServerRule.await(() -> ServerRule.findView(activity.getWindow().getDecorView(), SignleBuyView.class) != null);
        return activity;
    }

    /** The buy button on the page of the chapter shown (the screen's batch panel has one of the same id). */
    private static View buyButton(SignleBuyActivity activity) {
        return ServerRule.findView(activity.getWindow().getDecorView(), SignleBuyView.class).getCurView().findViewById(R.id.widget_buy_view_chapter_btn_v2_new);
    }

    @Test
    public void enoughCoinsBuysTheChapterAndReturnsToItInTheReader() throws Exception {
        User user = rule.tempUser();
        SignleBuyActivity activity = openBuyScreen(user);
        buyButton(activity).performClick();
        ServerRule.await(activity::isFinishing);

        // The account starts at 50 coins, and the chapter costs 30.
        assertEquals(20, rule.server.balance(user.getUserID())[0]);
        assertEquals("购买成功!", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The reader reopens at index 2, the chapter just bought.
        assertEquals(2, shadowOf(activity).getResultIntent().getIntExtra("start_chapter_id_index", -1));
        // The bought text is stored where the reader reads the chapter from.
        assertTrue(IOUtil.getFileForText(PathUtil.getOnlineBookFile("6f1c2d3e-0000-4000-8000-000000001001", "100103")).contains("风雪漫天"));
    }

    @Test
    public void aVerticalSwipeStaysOnTheChapterToBuy() throws Exception {
        User user = rule.tempUser();
        SignleBuyActivity activity = openBuyScreen(user);
        SignleBuyView pages = ServerRule.findView(activity.getWindow().getDecorView(), SignleBuyView.class);
        long t = SystemClock.uptimeMillis();
        // A 200 px drag straight down at a fixed x is purely vertical, so it must not turn the
        // page.
        pages.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        pages.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 400, 0));
        pages.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 500, 0));
        // the page slides on timer ticks, and a finished slide swaps the pages 100 ms later
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertEquals("100103", pages.getCurView().getChapterInfo().getId());
    }

    @Test
    public void serverRefusingForTooFewCoinsShowsTheRechargePanel() throws Exception {
        User user = rule.tempUser();
        // Spent elsewhere: the server has 10 coins left while the app still counts 50.
        rule.server.addCoins(user.getUserID(), -40);
        SignleBuyActivity activity = openBuyScreen(user);
        buyButton(activity).performClick();
        ServerRule.await(activity::isRechargeShown);

        // The refusal leaves the server's 10 coins untouched.
        assertEquals(10, rule.server.balance(user.getUserID())[0]);
        TextView need = (TextView) activity.findViewById(R.id.act_signle_buy_recharge_need_tv);
        // The panel names the chapter's price.
        assertTrue(need.getText().toString(), need.getText().toString().contains("30 金币"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.act_signle_buy_recharge_btn).getVisibility());
    }
}
