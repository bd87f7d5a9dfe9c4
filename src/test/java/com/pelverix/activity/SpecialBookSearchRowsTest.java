package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.pelverix.R;
import com.pelverix.ServerRule;
import com.pelverix.adapter.FragmentSpecialBookListAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Book lists: on the create screen (user centre → own home page → 我的书单 → +), 添加书籍 → the book search screen:
 * 都市 typed lists the online titles it suggests (SearchLenovo → StringItem rows); a row's tap searches that title
 * and its book's add button puts the book in the new list; once it has books, the list's own 添加书籍 opens the
 * search again. The list (app/task/BookUploadTask → CreateBookSeries) shows on the book-list screen
 * (BookSeriesLoadTask → GetSeriesList) and, once 我的书单 is opened again, under 发布的书单 and not under 收藏的书单
 * (U:GetBookSeries by SourceType); its row opens the list's page with its books.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class SpecialBookSearchRowsTest {

    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void suggestedTitlesFindBooksForTheNewList() throws Exception {
        rule.namedUser("reader1", "pw1");
        Intent ownIntent = ServerRule.tapOnHomePage("reader1", R.id.head_ph_card_user_series);
        UserOwnBookListActivity own = Robolectric.buildActivity(UserOwnBookListActivity.class, ownIntent).setup().visible().get();
        // The first action bar item is the + that opens the create screen.
        Intent create = ServerRule.started(() -> ((ViewGroup) own.findViewById(R.id.sdk_actionbar_items)).getChildAt(0).performClick());
        SpecialBookNewActivity screen = Robolectric.buildActivity(SpecialBookNewActivity.class, create).setup().visible().get();
        Intent search = ServerRule.started(() -> screen.findViewById(R.id.act_special_book_new_add_btn).performClick());
        Parcel parcel = Parcel.obtain(); // the screen gets a copy of the picks, as a device delivers the intent
        search.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        SpecialBookSearchActivity finder = Robolectric.buildActivity(SpecialBookSearchActivity.class,
                Intent.CREATOR.createFromParcel(parcel)).setup().visible().get();
        ((EditText) finder.findViewById(R.id.act_special_book_search_lenovo_edit)).setText("都市");
        ListView rows = (ListView) finder.findViewById(R.id.act_special_book_search_lenovo_list);
        ListView found = (ListView) finder.findViewById(R.id.act_special_book_search_result_list);
        String[] titles = {"都市修真录", "晚风与你", "城南旧事簿"};
        // For each title: tap its suggestion, add its book from the results, then go back to the
        // suggestions for the next title.
        for (String title : titles) {
            View row = rowOf(rows, title);
            rows.performItemClick(row, rows.getPositionForView(row), 0);
            rowOf(found, title).findViewById(R.id.item_special_search_lenovo_book_add).performClick();
            // Returns from the results to the suggestion list, where the next title's row has to
            // be found.
            finder.findViewById(R.id.act_special_book_search_result_back).performClick();
        }
        finder.findViewById(R.id.act_special_book_search_lenovo_back).performClick();
        // The result carries no data, yet all three picks must still show on the create screen.
        shadowOf(screen).receiveResult(search, Activity.RESULT_OK, null);
        for (String title : titles) {
            // rowOf waits for each title to show in the new list, and that wait is the check.
            rowOf(screen.findViewById(R.id.act_special_book_new_swipe_list), title);
        }
        // started() captures an intent, so this also checks that the list's own 添加书籍 opens the
        // search.
        ServerRule.started(() -> ServerRule.tapText(screen.getWindow().getDecorView(), "添加书籍")); // the list's own, for more
        ((EditText) screen.findViewById(R.id.act_special_book_new_edit_name)).setText("都市夜读");
        ((EditText) ServerRule.findText(screen.getWindow().getDecorView(), "介绍一下你的书单")).setText("城里夜里读的书");
        screen.findViewById(R.id.act_special_book_new_submit).performClick();
        ServerRule.await(screen::isFinishing);
        // Compared exactly, including the full-width punctuation.
        assertEquals("书单发布成功，审核中，请稍后查看！", ShadowToast.getTextOfLatestToast());
        SpecialBookListActivity lists = Robolectric.buildActivity(SpecialBookListActivity.class,
                SpecialBookListActivity.newIntent(RuntimeEnvironment.getApplication())).setup().visible().get();
        rowOf(lists.getWindow().getDecorView(), "都市夜读");

        UserOwnBookListActivity again = Robolectric.buildActivity(UserOwnBookListActivity.class, ownIntent).setup().visible().get();
        ViewPager pager = (ViewPager) again.findViewById(R.id.act_book_club_special_viewPager);
        // Page 1 is selected first so its view exists before its list is read.
        pager.setCurrentItem(1);
        FragmentSpecialBookListAdapter pages = (FragmentSpecialBookListAdapter) pager.getAdapter();
        ListView published = (ListView) pages.getItem(1).getView().findViewById(R.id.fg_book_list_special_lv);
        View row = rowOf(published, "都市夜读");
        // Page 0 must not show the list; it was published, not collected.
        assertNull(ServerRule.findText(pages.getItem(0).getView(), "都市夜读"));
        SpecialBookDetailsActivity page = Robolectric.buildActivity(SpecialBookDetailsActivity.class, ServerRule.started(
                () -> published.performItemClick(row, published.getPositionForView(row), 0))).setup().visible().get();
        ListView books = (ListView) page.findViewById(R.id.act_special_book_detail_list);
        rowOf(books, "都市修真录");
        books.setSelection(books.getCount() - 1); // scrolled to its end
        // The last book shows only once the list has scrolled to its end.
        rowOf(books, "城南旧事簿");
    }

    /** The list's row that shows the text, once it shows. */
    private static View rowOf(View list, String text) {
        View[] shown = new View[1];
        // isShown also counts, so a matching view that is hidden does not pass as shown.
        ServerRule.await(() -> (shown[0] = ServerRule.findText(list, text)) != null && shown[0].isShown());
        View row = shown[0];
        // Climbs from the text view to the list's direct child, the row that performItemClick and
        // getPositionForView need.
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        return row;
    }
}
