package com.pelverix.activity;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.adapter.AdapterItem2;
import com.pelverix.ServerRule;
import com.pelverix.model.bookdetail.BookItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Author page (AuthorBooksTask, C2:api/BookAuthor/GetBookAuthorInfo): the author's name, book count and books.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class AuthorHomePageActivityTest {

    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void authorPageListsTheAuthorsBooks() throws Exception {
        // Signs a user in before the activity is built, because setup() starts the author request.
        rule.tempUser();
        AuthorHomePageActivity page = Robolectric.buildActivity(AuthorHomePageActivity.class,
                AuthorHomePageActivity.newIntent(RuntimeEnvironment.getApplication(), "林远舟")).setup().visible().get();
        ListView list = (ListView) page.findViewById(R.id.author_home_page_list);
        TextView count = (TextView) page.findViewById(R.id.header_author_hp_books_num);
        // The book count in the header is the signal that the server's reply has been applied. The
        // name and list checks below rely on that wait.
        ServerRule.await(() -> "全部作品(2)".contentEquals(count.getText()));
        assertEquals("林远舟", ((TextView) page.findViewById(R.id.header_author_hp_name)).getText().toString());
        // The adapter count includes header and footer rows. Removing them leaves the books only,
        // here 2, which matches 全部作品(2).
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        // The books start right after the header rows, in the order the server sends them.
        assertEquals("星河剑歌", titleAt(list, list.getHeaderViewsCount()));
        assertEquals("都市修真录", titleAt(list, list.getHeaderViewsCount() + 1));
    }

    /**
     * Works only on book positions. A header or footer item is not an AdapterItem2 wrapping a
     * BookItem, so the cast would fail.
     */
    private static String titleAt(ListView list, int position) {
        Object item = list.getAdapter().getItem(position);
        return ((BookItem) ((AdapterItem2) item).getData()).getTitle();
    }
}
