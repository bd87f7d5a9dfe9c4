package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.Location;
import com.pelverix.R;
import com.pelverix.ServerRule;
import com.pelverix.adapter.FragmentSpecialBookListAdapter;
import com.pelverix.model.Book;
import com.pelverix.service.SettingService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Book lists: a list made on the create screen (user centre → own home page → 我的书单 → +) (app/task/BookUploadTask
 * → CreateBookSeries) with three books picked (the book search screen's add events) shows on the book-list screen
 * (BookSeriesLoadTask → GetSeriesList) and, once 我的书单 is opened again, under 发布的书单 and not under 收藏的书单
 * (U:GetBookSeries by SourceType); its row opens the list's page with its books.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class SpecialBookNewActivityTest {

    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void createdListShowsOnTheBookListScreenAndAsPublished() throws Exception {
        rule.namedUser("reader1", "pw1");
        Intent ownIntent = ServerRule.tapOnHomePage("reader1", R.id.head_ph_card_user_series);
        UserOwnBookListActivity own = Robolectric.buildActivity(UserOwnBookListActivity.class, ownIntent).setup().visible().get();
        Intent create = ServerRule.started(() -> ((ViewGroup) own.findViewById(R.id.sdk_actionbar_items)).getChildAt(0).performClick());
        SpecialBookNewActivity screen = Robolectric.buildActivity(SpecialBookNewActivity.class, create).setup().visible().get();
        ((EditText) screen.findViewById(R.id.act_special_book_new_edit_name)).setText("雨夜书单");
        ((EditText) ServerRule.findText(screen.getWindow().getDecorView(), "介绍一下你的书单")).setText("下雨天适合读的书");
        for (String id : new String[] {"6f1c2d3e-0000-4000-8000-000000001001", "6f1c2d3e-0000-4000-8000-000000001002", "6f1c2d3e-0000-4000-8000-000000001004"}) {
            Book book = new Book();
            book.setBookID(id);
            BaseEvent picked = new BaseEvent(new Location(SpecialBookNewActivity.TAG), SettingService.eventSlotAl);
            picked.setData(book);
            screen.executeEvent(picked);
        }
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.act_special_book_new_submit).performClick();
        ServerRule.await(screen::isFinishing);
        assertEquals("书单发布成功，审核中，请稍后查看！", ShadowToast.getTextOfLatestToast());

        SpecialBookListActivity lists = Robolectric.buildActivity(SpecialBookListActivity.class,
                SpecialBookListActivity.newIntent(RuntimeEnvironment.getApplication())).setup().visible().get();
        ServerRule.await(() -> ServerRule.findText(lists.getWindow().getDecorView(), "雨夜书单") != null);

        UserOwnBookListActivity again = Robolectric.buildActivity(UserOwnBookListActivity.class, ownIntent).setup().visible().get();
        ViewPager pager = (ViewPager) again.findViewById(R.id.act_book_club_special_viewPager);
        pager.setCurrentItem(1);
        FragmentSpecialBookListAdapter pages = (FragmentSpecialBookListAdapter) pager.getAdapter();
        ListView published = (ListView) pages.getItem(1).getView().findViewById(R.id.fg_book_list_special_lv);
        View[] name = new View[1];
        ServerRule.await(() -> (name[0] = ServerRule.findText(published, "雨夜书单")) != null);
        assertNull(ServerRule.findText(pages.getItem(0).getView(), "雨夜书单"));

        View row = name[0];
        while (row.getParent() != published) {
            row = (View) row.getParent();
        }
        View tapped = row;
        SpecialBookDetailsActivity page = Robolectric.buildActivity(SpecialBookDetailsActivity.class, ServerRule.started(
                () -> published.performItemClick(tapped, published.getPositionForView(tapped), 0))).setup().visible().get();
        ListView books = (ListView) page.findViewById(R.id.act_special_book_detail_list);
        ServerRule.await(() -> ServerRule.findText(books, "星河剑歌") != null && ServerRule.findText(books, "城南旧事簿") != null);
        books.setSelection(books.getCount() - 1); // scrolled to its end
        ServerRule.await(() -> ServerRule.findText(books, "雾港谜案") != null);
    }
}
