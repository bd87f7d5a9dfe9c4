package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.core.sdk.ui.adapter.AdapterItem;
import com.pelverix.R;
import com.pelverix.ServerRule;
import com.pelverix.holder.BooleanFlags;
import com.pelverix.model.Book;
import com.pelverix.model.BookTag;
import com.pelverix.model.Rank;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import api.BookApi;

/**
 * Library rank and tag lists: a rank (as a rank land opens it) and a book tag each list their books from the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class BookListActivityTest {

    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void rankAndTagListTheirBooks() throws Exception {
        rule.tempUser();
        Rank rank = new Rank();
        // The fields are set as a rank land passes them, with IsServices "1".
        rank.setID("1");
        rank.setIsServices("1");
        rank.setRankName("热销榜");
        BookListActivity ranked = Robolectric.buildActivity(BookListActivity.class,
                BookListActivity.createRankIntent(RuntimeEnvironment.getApplication(), rank)).setup().visible().get();
        ListView list = (ListView) ranked.findViewById(R.id.fg_book_list_all_base_lv);
        // Waiting for a listed title marks the first page as loaded before the count is checked.
        ServerRule.await(() -> ServerRule.findText(list, "雾港谜案") != null);
        // 3 books once header and footer rows are taken out, with 晚风与你 first.
        assertEquals(3, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        assertEquals("晚风与你", titleOf(list, list.getHeaderViewsCount()));

        BookTag tag = new BookTag();
        // Here the tag id and the tag name are the same string.
        tag.setTagID("热血");
        tag.setTagName("热血");
        BookListActivity tagged = Robolectric.buildActivity(BookListActivity.class,
                BookListActivity.createBookTagIntent(RuntimeEnvironment.getApplication(), tag)).setup().visible().get();
        ListView tagList = (ListView) tagged.findViewById(R.id.fg_book_list_all_base_lv);
        ServerRule.await(() -> ServerRule.findText(tagList, "都市修真录") != null);
        assertEquals(2, tagList.getAdapter().getCount() - tagList.getHeaderViewsCount() - tagList.getFooterViewsCount());
    }

    /** A featured card's "更多" (CardMoreBooksTask, C:GetBooksByBookTag) lists the card's books. */
    @Test
    public void featuredCardMoreListsTheCardsBooks() throws Exception {
        rule.tempUser();
        BookListActivity more = Robolectric.buildActivity(BookListActivity.class,
                BookListActivity.createHotTypeIntent(RuntimeEnvironment.getApplication(), "12", "女生必读")).setup().visible().get();
        ListView list = (ListView) more.findViewById(R.id.fg_book_list_all_base_lv);
        ServerRule.await(() -> ServerRule.findText(list, "雾港谜案") != null);
        assertEquals("晚风与你", titleOf(list, list.getHeaderViewsCount()));
        assertEquals("城南旧事簿", titleOf(list, list.getHeaderViewsCount() + 1));
    }

    /** Favourites delete mode: a book checked before the list reloads page 1 (as on resume) stays checked. */
    @Test
    public void aCheckedFavouriteStaysCheckedWhenTheListReloads() throws Exception {
        // Both favourites are added on the server before the screen opens, so page 1 holds exactly
        // 2 books.
        rule.namedUser("reader35", "pw35");
        new BookApi().addOrRemoveFavourite("6f1c2d3e-0000-4000-8000-000000001001", 1, 1);
        new BookApi().addOrRemoveFavourite("6f1c2d3e-0000-4000-8000-000000001002", 1, 1);
        ActivityController<BookListActivity> favourites = Robolectric.buildActivity(BookListActivity.class,
                BookListActivity.createFavoritesIntent(RuntimeEnvironment.getApplication())).setup().visible();
        ListView list = (ListView) favourites.get().findViewById(R.id.fg_book_list_all_base_lv);
        // The first book position, after the header rows.
        int first = list.getHeaderViewsCount();
        ServerRule.await(() -> list.getAdapter().getCount() - first - list.getFooterViewsCount() == 2);
        // In delete mode a row click checks the row, which shows as flagTwo on its item.
        ServerRule.findText(favourites.get().getWindow().getDecorView(), "编辑").performClick();
        list.performItemClick(null, first, 0);
        // The item object is kept so the test can tell when a reload has replaced it.
        Object checked = list.getAdapter().getItem(first);
        assertTrue(((BooleanFlags) ((AdapterItem) checked).getState()).getFlagTwo());

        // pause and resume make the list reload page 1, as happens on a real resume.
        favourites.pause().resume();
        // A different object at the same position means the reload has replaced the rows.
        ServerRule.await(() -> list.getAdapter().getItem(first) != checked);
        // The check carries over to the reloaded item.
        assertTrue(((BooleanFlags) ((AdapterItem) list.getAdapter().getItem(first)).getState()).getFlagTwo());
    }

    /**
     * Valid only for book positions, since header and footer items would fail the cast.
     */
    private static String titleOf(ListView list, int position) {
        return ((Book) ((AdapterItem) list.getAdapter().getItem(position)).getData()).getBookTitle();
    }
}
