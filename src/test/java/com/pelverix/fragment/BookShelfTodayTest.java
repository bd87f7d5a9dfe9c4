package com.pelverix.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.Manifest;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.ServerRule;
import com.pelverix.activity.BookShelfRecommendActivity;
import com.pelverix.activity.MainActivity;
import com.pelverix.base.SupperActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/**
 * The shelf's 今日必读 (C:GetRecommendStatus) shows the day's book and a tap on it opens the day's cards
 * (BookShelfRecommendActivity) as the day's item.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class BookShelfTodayTest {

    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void todaysItemOpensTheDaysCards() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        rule.tempUser();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // The shelf is found by the tag its simple class name gives it.
        BookShelfFragment shelf = (BookShelfFragment) main.getSupportFragmentManager()
                .findFragmentByTag(BookShelfFragment.class.getSimpleName());
        // Reads the fragment's field directly, which only works because this test shares its
        // package.
        ServerRule.await(() -> shelf.todayRecommend != null); // the day's book is shown

        // started returns the intent that the click starts, without launching that screen.
        Intent cards = ServerRule.started(() -> main.findViewById(R.id.layout_book_shelf_header_ji_ri_bi_du_iv).performClick());
        assertEquals(BookShelfRecommendActivity.class.getName(), cards.getComponent().getClassName());
        assertNotNull(cards.getSerializableExtra(SupperActivity.KEY_FROM_URL_SF)); // the day's item's source
        // The screen is built from the captured intent, so it gets the same extras the shelf sent.
        BookShelfRecommendActivity screen = Robolectric.buildActivity(BookShelfRecommendActivity.class, cards).setup().visible().get();
        ViewGroup stack = (ViewGroup) screen.findViewById(R.id.act_bf_recommend_view);
        // Children appear only once the day's cards have loaded.
        ServerRule.await(() -> stack.getChildCount() > 0); // the day's cards
        assertEquals("今日必读", ((TextView) screen.findViewById(R.id.id_bg_recommend_top_title)).getText().toString());
    }
}
