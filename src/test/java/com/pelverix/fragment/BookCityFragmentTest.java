package com.pelverix.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;

import com.pelverix.R;
import com.pelverix.ServerRule;
import com.pelverix.activity.MainActivity;
import com.pelverix.model.Book;
import com.pelverix.service.SettingService;
import com.pelverix.util.AppPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Featured home (精选 tab): the channel titles come from the server, the open channel lists its cards with their
 * books, and scrolling to the end adds the channel's feed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class BookCityFragmentTest {

    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void featuredTabShowsChannelTitlesCardBooksAndTheFeed() throws Exception {
        MainActivity main = openFeatured();
        ViewPager pager = (ViewPager) main.findViewById(R.id.fg_book_city_view_pager);
        assertEquals("男生", pager.getAdapter().getPageTitle(0));
        assertEquals("女生", pager.getAdapter().getPageTitle(1));
        assertEquals(1, pager.getCurrentItem()); // the default channel

        BookCityFragmentChild child = channel(main.getSupportFragmentManager(), "女生");
        StringBuilder texts = new StringBuilder();
        // Cards arrive from the server later, so the texts are collected again on each poll until
        // a known book shows.
        ServerRule.await(() -> {
            texts.setLength(0);
            ServerRule.collectTexts(child.hotListView, texts);
            return texts.indexOf("晚风与你") >= 0;
        });
        // The card title is shown with a '|' after it.
        assertTrue(texts.toString(), texts.indexOf("女生必读|") >= 0);

        // the list stops at its end: the feed (PinterestTagTask) follows the cards, a page at each stop, each book once
        AbsListView list = child.hotListView;
        // Rows up to this count are cards; every row after it comes from the feed.
        int cards = child.listAdapter.getCount();
        ServerRule.await(() -> {
            // The scroll listener is called by hand on each poll, position first and then idle
            // state, so each poll is one more stop at the end, until the feed's last book is the
            // last row.
            list.setSelection(child.listAdapter.getCount() - 1);
            shadowOf(list).getOnScrollListener().onScroll(list, list.getFirstVisiblePosition(), list.getChildCount(), list.getCount());
            shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            Object last = child.listAdapter.getModel(child.listAdapter.getCount() - 1).getData();
            return last instanceof Book && "都市修真录".equals(((Book) last).getBookTitle());
        });
        java.util.Set<String> feed = new java.util.HashSet<>();
        for (int i = cards; i < child.listAdapter.getCount(); i++) {
            Object data = child.listAdapter.getModel(i).getData();
            // Rows that are not books are skipped; a book id seen twice fails the assertion.
            assertTrue(!(data instanceof Book) || feed.add(((Book) data).getBookID()));
        }
    }

    @Test
    public void eachChannelsCardTitlesKeepTheChannelsColour() throws Exception {
        MainActivity main = openFeatured();
        ViewPager pager = (ViewPager) main.findViewById(R.id.fg_book_city_view_pager);
        BookCityFragmentChild[] woman = new BookCityFragmentChild[1];
        // One-element arrays carry the found fragment out of the lambda, which can only capture
        // effectively final locals.
        ServerRule.await(() -> (woman[0] = channel(main.getSupportFragmentManager(), "女生")) != null
                && ServerRule.findText(woman[0].hotListView, "女生必读") != null);
        // Switching to page 0 brings up the 男生 channel, which is then awaited like the first.
        pager.setCurrentItem(0);
        BookCityFragmentChild[] man = new BookCityFragmentChild[1];
        ServerRule.await(() -> (man[0] = channel(main.getSupportFragmentManager(), "男生")) != null
                && ServerRule.findText(man[0].hotListView, "男生热推") != null);

        // the title pill of each card is drawn in its channel's colour: pink for 女生, blue for 男生
        assertEquals(0xFFFF87BA, titlePillColour(woman[0].hotListView, "女生必读"));
        assertEquals(0xFF529BFF, titlePillColour(man[0].hotListView, "男生热推"));
    }

    /** The main screen opened on 精选 with the female channel first, once both channels are listed. */
    private MainActivity openFeatured() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        AppPreferences.setLastInstallVersionCode(SettingService.getVersionCode());
        rule.tempUser();
        AppPreferences.setHobbyLastSendTagId(2); // the female channel comes first
        MainActivity main = Robolectric.buildActivity(MainActivity.class, MainActivity.createIntentWithTab(app, 1))
                .setup().visible().get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.fg_book_city_view_pager);
        // Channel titles come from the server, so the adapter is polled until both are there.
        ServerRule.await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        return main;
    }

    /** The channel page of this name, among the fragments under fm. */
    private static BookCityFragmentChild channel(FragmentManager fm, String name) {
        if (fm.getFragments() == null) {
            return null; // no fragment was ever added to it
        }
        for (Fragment f : fm.getFragments()) {
            // Fragments are matched by their "_channel_name_" argument; null entries fail both
            // instanceof and the null check, and only added fragments are searched for children.
            if (f instanceof BookCityFragmentChild && name.equals(f.getArguments().getString("_channel_name_"))) {
                return (BookCityFragmentChild) f;
            }
            if (f != null && f.isAdded()) {
                BookCityFragmentChild found = channel(f.getChildFragmentManager(), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The colour of the pill behind the card title that shows this text. */
    private static int titlePillColour(View list, String title) {
        View row = ServerRule.findText(list, title);
        // Climbs from the text to the card holding the pill layout; the title must sit inside such
        // a card.
        while (row.findViewById(R.id.item_hot_3_left_layout) == null) {
            row = (View) row.getParent();
        }
        // The pill's solid fill is read as the default colour of the drawable's ColorStateList.
        return ((GradientDrawable) row.findViewById(R.id.item_hot_3_left_layout).getBackground()).getColor().getDefaultColor();
    }
}
