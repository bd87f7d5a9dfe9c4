package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.core.sdk.utils.IOUtil;
import com.pelverix.R;
import com.pelverix.ServerRule;
import com.pelverix.base.BaseTask;
import com.pelverix.core.ReaderStyle;
import com.pelverix.core.signlebuy.SignleBuyView;
import com.pelverix.core.wdiget.SimpleReaderView;
import com.pelverix.db.ReaderStyleDao;
import com.pelverix.model.User;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.PathUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Set;

import api.UserApi;
import roboguice.RoboGuice;

/**
 * Buying with vouchers in the reader: `reader` with the redeem code's 100 vouchers (and no coins) buys a locked
 * chapter on the buy screen, or chapters in the reader's batch panel, and reads them. Taps land where the screen
 * shows the control.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class ReaderVoucherBuyTest {

    @Rule
    public ServerRule rule = new ServerRule();

    private User user;
    private ActivityController<BookReadingActivityNew> opened;

    @Before
    public void readerWithVouchers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BookReadingActivityNew.clearBuyHistory(); // nothing bought or cached by an earlier test
        // Clears any single task still counted as running by an earlier test.
        forgetRunningSingleTasks();
        // The redeem code is used while logged in. The second login reads the account back with
        // its 100 vouchers.
        AppPreferences.setUser(new UserApi().login("reader", "reader123", "c", null, null));
        new UserApi().exchange("WELCOME00100");
        user = new UserApi().login("reader", "reader123", "c", null, null);
        AppPreferences.setUser(user);
        // The account is stored with its password, as a device login would leave it.
        AccountManager.get(app).addAccountExplicitly(new Account(user.getUserID(), app.getPackageName()), "reader123", null);
        ReaderStyleDao styleDao = RoboGuice.getInjector(app).getInstance(ReaderStyleDao.class);
        ReaderStyle style = styleDao.getReaderStyle();
        style.setSimpleFlipEffect(4); // the sideways slide: the 3D curl has no renderer here
        styleDao.saveReaderStyle(style);
        BookReadingActivityNew.setReaderStyle(style);
    }

    @After
    public void closeReader() throws Exception {
        opened.pause().stop().destroy(); // resets the reader's static state for later reader tests
        forgetRunningSingleTasks();
    }

    /**
     * A balance sync (UserCoinSyncTask, a single task) started near a test's end never ends there, as Robolectric
     * drops the main looper's messages between tests: it would still count as running, and the app would skip every
     * later balance sync.
     */
    private static void forgetRunningSingleTasks() throws Exception {
        // A private static field read by name. Renaming it in BaseTask makes every test here fail
        // at setup.
        Field running = BaseTask.class.getDeclaredField("RUNNING_SINGLE_TASKS");
        running.setAccessible(true);
        ((Set<?>) running.get(null)).clear();
    }

    /** 雾港谜案: 第二章 → 下一章 opens the buy screen of the locked 第三章; 购买 pays it with vouchers and the reader shows it. */
    @Test
    public void aChapterBoughtWithVouchersOpens() throws Exception {
        SimpleReaderView page = read("6f1c2d3e-0000-4000-8000-000000001004", "灯塔准时熄灭");
        BookReadingActivityNew reader = opened.get();
        // The first 下一章 goes to 第二章; the second runs into the locked 第三章 and starts the buy
        // screen.
        nextChapter(page);
        ServerRule.await(() -> page.getCurPageInfo().getContentText().contains("鹦鹉"));
        Intent buy = ServerRule.started(() -> nextChapter(page));
        SignleBuyActivity buyScreen = Robolectric.buildActivity(SignleBuyActivity.class, buy).setup().visible().get();
        ServerRule.await(() -> ServerRule.findView(buyScreen.getWindow().getDecorView(), SignleBuyView.class) != null);
        // One second lets the buy view settle before its button's place is measured.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tap(buyScreen, ServerRule.findView(buyScreen.getWindow().getDecorView(), SignleBuyView.class).getCurView().findViewById(R.id.widget_buy_view_chapter_btn_v2_new));
        ServerRule.await(buyScreen::isFinishing);
        // Robolectric does not pass the buy screen's result back, so it is handed to the reader
        // here.
        shadowOf(reader).receiveResult(buy, shadowOf(buyScreen).getResultCode(), shadowOf(buyScreen).getResultIntent());
        ServerRule.await(() -> page.getCurPageInfo().getContentText().contains("潮水退去"));
        // The chapter costs 30 vouchers: 100 less 30 leaves 70.
        assertEquals(70, rule.server.balance(user.getUserID())[1]);
    }

    /** 城南旧事簿 at 第二章: menu → buy → 后1章 → 立即购买 pays 第三章 with vouchers, and 下一章 opens it. */
    @Test
    public void aBatchBoughtWithVouchersOpens() throws Exception {
        SimpleReaderView page = read("6f1c2d3e-0000-4000-8000-000000001002", "书店开了三十年");
        nextChapter(page);
        ServerRule.await(() -> page.getCurPageInfo().getContentText().contains("泛黄的簿子"));
        buyInPanel("后1章");
        nextChapter(page);
        ServerRule.await(() -> page.getCurPageInfo().getContentText().contains("陌生人要找一本从未出版的书"));
        // One chapter at 30 vouchers, as in the single buy: 100 less 30 leaves 70.
        assertEquals(70, rule.server.balance(user.getUserID())[1]);
    }

    /** The book's detail screen, 阅读, and the reader at the book's first chapter. */
    private SimpleReaderView read(String bookId, String firstWords) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Deleting the book's folder makes the chapters come from the server, not from a cache.
        IOUtil.delete(PathUtil.getOnlineBookDir(bookId));
        BookDetailsActivity detail = Robolectric.buildActivity(BookDetailsActivity.class,
                BookDetailsActivity.newIntentById(app, bookId, "书籍详情", "test")).setup().get();
        TextView title = detail.findViewById(R.id.act_book_detail_book_name);
        // The detail must be loaded before 阅读 starts the reader.
        ServerRule.await(() -> title.getText().length() > 0);
        Intent reading = ServerRule.started(() -> detail.findViewById(R.id.act_detail_bottom_layout_reading).performClick());
        // Kept in the field so closeReader can destroy it.
        opened = Robolectric.buildActivity(BookReadingActivityNew.class, reading).setup().visible();
        SimpleReaderView page = opened.get().findViewById(R.id.act_book_reading_layout);
        ServerRule.await(() -> page.getCurPageInfo() != null && page.getCurPageInfo().getContentText().contains(firstWords));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the loading layer goes
        return page;
    }

    /** The menu's buy button, the count in the batch panel and its 立即购买; waits until the server took the vouchers. */
    private void buyInPanel(String count) {
        BookReadingActivityNew reader = opened.get();
        // The voucher balance before buying; the wait below ends only once it drops.
        int before = rule.server.balance(user.getUserID())[1];
        showMenu(reader);
        tap(reader, reader.findViewById(R.id.layout_reader_bottom_menu_buy));
        View grid = reader.findViewById(R.id.act_signle_buy_buy_gv);
        ServerRule.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the panel slides in
            return grid.isShown() && ServerRule.findText(grid, count) != null;
        });
        tap(reader, ServerRule.findText(grid, count));
        // The button reads 立即购买 only after a count is chosen.
        ServerRule.await(() -> "立即购买".contentEquals(((TextView) reader.findViewById(R.id.act_signle_buy_buy_btn)).getText()));
        tap(reader, reader.findViewById(R.id.act_signle_buy_buy_btn));
        // Waits both for the vouchers to be taken and for the panel to close, so the next tap
        // reaches the page.
        ServerRule.await(() -> rule.server.balance(user.getUserID())[1] < before && !reader.findViewById(R.id.act_signle_buy_include_layout).isShown());
    }

    /** The reader's menu (a tap in the page's middle) and its 下一章. */
    private static void nextChapter(SimpleReaderView page) {
        BookReadingActivityNew reader = (BookReadingActivityNew) page.getContext();
        showMenu(reader);
        tap(reader, ServerRule.findText(reader.findViewById(R.id.layout_reader_bottom_menu_root), "下一章"));
    }

    private static void showMenu(BookReadingActivityNew reader) {
        View menu = reader.findViewById(R.id.layout_reader_bottom_menu_root);
        // Only tapped when hidden, as a tap while the menu shows could close it.
        if (!menu.isShown()) {
            View page = reader.findViewById(R.id.act_book_reading_layout);
            tap(reader, page);
            ServerRule.await(menu::isShown);
        }
    }

    /** A finger's tap on the middle of the view, given to the screen where the view is shown. */
    private static void tap(Activity activity, View view) {
        // Window coordinates of the view's middle. The tap goes to the decor view, so whatever is
        // drawn over the view receives it.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        View screen = activity.getWindow().getDecorView();
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs the click's work queued on the main looper before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
