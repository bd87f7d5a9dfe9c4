package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.pelverix.R;
import com.pelverix.ServerRule;
import com.pelverix.db.BookDao;
import com.pelverix.model.Book;
import com.pelverix.model.User;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import api.UserApi;
import roboguice.RoboGuice;

/**
 * Rows and bars that held nothing: each now shows its words, and a tap on them does what its code does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class WordedRowsTest {

    @Rule
    public ServerRule rule = new ServerRule();

    /** 今日推荐: the book put on the shelf from a card is listed behind 今日已加入书架. */
    @Test
    public void todaysShelfRowListsTheCollectedBook() throws Exception {
        User user = rule.tempUser();
        // The user's category is set on the server before the screen is built.
        new UserApi().saveUserCategory(user.getUserID(), "4");
        BookShelfRecommendActivity screen = Robolectric.buildActivity(BookShelfRecommendActivity.class,
                BookShelfRecommendActivity.newIntent(RuntimeEnvironment.getApplication(), "今日推荐")).setup().visible().get();
        ServerRule.await(() -> ServerRule.findText(screen.getWindow().getDecorView(), "雾港谜案") != null);
        // Collects the book shown on the card.
        screen.findViewById(R.id.act_bf_commend_collect).performClick();
        BookDao shelf = RoboGuice.getInjector(screen).getInstance(BookDao.class);
        // The main looper is paused under Robolectric, so each poll moves its clock 100 ms to let
        // posted and delayed work write the shelf. Waiting alone would never run it.
        ServerRule.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shelf.countBooks() == 1;
        });
        // The shelf holds exactly one book, the one just collected.
        Book added = shelf.getBookDao().queryForAll().get(0);

        Intent today = ServerRule.started(() -> tap(ServerRule.findText(screen.getWindow().getDecorView(), "今日已加入书架")));
        BookShelfRecommendAddActivity list = Robolectric.buildActivity(BookShelfRecommendAddActivity.class, today).setup().visible().get();
        ServerRule.await(() -> ServerRule.findText(list.getWindow().getDecorView(), added.getBookTitle()) != null);
    }

    /** 激活兑换码: 兑换记录 opens the records page. */
    @Test
    public void exchangeCentreOpensItsRecords() throws Exception {
        UserExchangeCenterActivity center = Robolectric.buildActivity(UserExchangeCenterActivity.class).setup().visible().get();
        Intent records = ServerRule.started(() -> tap(ServerRule.findText(center.getWindow().getDecorView(), "兑换记录")));
        assertEquals(WebViewActivity.class.getName(), records.getComponent().getClassName());
    }

    /** Search: back from the results to the search page, 清除搜索记录 empties the history after the question. */
    @Test
    public void searchHistoryIsCleared() throws Exception {
        BookSearchActivity search = Robolectric.buildActivity(BookSearchActivity.class,
                BookSearchActivity.newIntentWithKeyWord(RuntimeEnvironment.getApplication(), "星河")).setup().visible().get();
        ListView history = (ListView) search.findViewById(R.id.act_book_search_history_list);
        HeaderViewListAdapter rows = (HeaderViewListAdapter) history.getAdapter();
        // Wait until the history holds the searched keyword before going back.
        ServerRule.await(() -> rows.getWrappedAdapter().getCount() > 0);
        search.findViewById(R.id.act_book_search_back_new).performClick();
        // Back from the results returns to the search page, where the hot keys show again.
        assertEquals(View.VISIBLE, search.findViewById(R.id.act_book_search_hot_key_layout).getVisibility());

        // The footer is the last position of the header adapter. getView builds it, so its text
        // can be found and tapped.
        View footer = rows.getView(rows.getCount() - 1, null, history);
        tap(ServerRule.findText(footer, "清除搜索记录"));
        // Confirms the clear in the question dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        ServerRule.await(() -> rows.getWrappedAdapter().getCount() == 0);
    }

    /** 我的阅历: 分享 puts the page's blocks into one picture and opens the share panel. */
    @Test
    public void readingRecordIsShared() throws Exception {
        rule.tempUser();
        UserExperienceActivityNew record = Robolectric.buildActivity(UserExperienceActivityNew.class,
                UserExperienceActivityNew.newIntent(RuntimeEnvironment.getApplication())).setup().visible().get();
        tap(ServerRule.findText(record.getWindow().getDecorView(), "分享"));
        // The share panel is ready once the dialog shows its grid.
        ServerRule.await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.act_share_panel_gv) != null);
    }

    /** Taps the control that holds these words: the nearest view up from them that takes a tap. */
    private static void tap(View words) {
        // A missing text fails here with a clear message rather than a NullPointerException
        // further on.
        assertNotNull(words);
        View view = words;
        // Climbs to the first view that has a click listener. If none is found up to the root, the
        // cast fails on the view root, which is not a View.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }
}
