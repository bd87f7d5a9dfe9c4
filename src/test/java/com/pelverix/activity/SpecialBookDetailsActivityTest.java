package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;


import api.BookSeriesApi;

/**
 * Book lists: another user's list opens with its books (SpecialSeriesTask → C:GetBookSeries), is collected
 * (ShelfActionTask → W:AddOrRemoveMyFavourite), and tipped on the tip screen (GoldDeductTask → ExceptionalSeries),
 * which moves the coins and lists the tipper (ExsLoadTask → C:GetExcetionalSeries).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class SpecialBookDetailsActivityTest {

    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void listShowsItsBooksAndIsCollectedAndTipped() throws Exception {
        User owner = rule.tempUser();
        BookSeriesApi series = new BookSeriesApi();
        assertTrue(series.createBookSeries("雨夜书单", "下雨天读", "6f1c2d3e-0000-4000-8000-000000001004", owner.getUserID(), null));
        // The first list returned is taken as the one just made.
        String seriesId = series.getSeriesByTag(1, null, 1).getSeriess().get(0).getId();

        // The owner is signed out before the reader signs in, so the list is seen as another
        // user's.
        AppPreferences.setUser(null);
        User temp = rule.namedUser("reader1", "pw1");
        rule.server.addCoins(temp.getUserID(), 100);
        // Read back from the server, because the screen's balance is checked against this number.
        int coins = rule.server.balance(temp.getUserID())[0];

        SpecialBookDetailsActivity detail = Robolectric.buildActivity(SpecialBookDetailsActivity.class,
                SpecialBookDetailsActivity.createIntentWithSeriesId(RuntimeEnvironment.getApplication(), seriesId))
                .setup().visible().get();
        // The list's book showing means the list has loaded before anything is tapped.
        ServerRule.await(() -> ServerRule.findText(detail.getWindow().getDecorView(), "雾港谜案") != null);
        detail.findViewById(R.id.act_special_book_detail_bottom_collect).performClick();
        ServerRule.await(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        // Queried again from the server, so the collection is shown to be stored and not only
        // toasted.
        assertTrue(series.getSeriesByTag(1, null, 1).getSeriess().get(0).isCollected());

        // 我要打赏 lies in the list's footer, below the books
        ListView books = (ListView) detail.findViewById(R.id.act_special_book_detail_list);
        // Scrolling to the last item brings the footer into view, and only then can it be found.
        books.setSelection(books.getCount() - 1);
        ServerRule.await(() -> ServerRule.findText(books, "我要打赏") != null);
        ServerRule.findText(books, "我要打赏").performClick();
        Intent tip = shadowOf(detail).getNextStartedActivity();
        SpecialBookGrantedListActivity tipScreen = Robolectric.buildActivity(SpecialBookGrantedListActivity.class, tip)
                .setup().visible().get();
        TextView balance = (TextView) tipScreen.findViewById(R.id.layout_special_for_dialog_balance);
        // The amount is typed only after the balance has loaded from the server.
        ServerRule.await(() -> (coins + " 金币").contentEquals(balance.getText()));
        ((EditText) tipScreen.findViewById(R.id.layout_special_for_dialog_editNum)).setText("20");
        ServerRule.findText(tipScreen.getWindow().getDecorView(), "打赏").performClick();
        // 共1人打赏 shows once the tipper list has reloaded with this reader.
        ServerRule.await(() -> ServerRule.findText(tipScreen.getWindow().getDecorView(), "共1人打赏") != null);
        assertEquals("打赏成功", ShadowToast.getTextOfLatestToast());
        // Exactly the 20 typed coins leave the tipper.
        assertEquals(coins - 20, rule.server.balance(temp.getUserID())[0]);
    }
}
