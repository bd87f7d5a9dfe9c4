package com.pelverix.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.model.Book;
import com.pelverix.model.SearchHotWordsItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Adapters bind their items into rows and rebind a recycled row in place.
 */
@RunWith(RobolectricTestRunner.class)
public class ItemBaseAdapterTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void hotSearchWordsBindIntoTheirRows() {
        SearchHotWordsAdapter adapter = new SearchHotWordsAdapter(context);
        // Two items, so positions 0 and 1 bind different words and indexes.
        for (int i = 1; i <= 2; i++) {
            SearchHotWordsItem item = new SearchHotWordsItem();
            item.setWords("word" + i);
            item.setIndex(i);
            adapter.addItem(item, null);
        }
        FrameLayout parent = new FrameLayout(context);
        // Position 1 is the second item: word2, index "2".
        View row = adapter.getView(1, null, parent);
        assertEquals("word2", ((TextView) row.findViewById(R.id.item_book_search_hot_key_name)).getText().toString());
        assertEquals("2", ((TextView) row.findViewById(R.id.item_book_search_hot_key_index)).getText().toString());

        // A recycled row is rebound to the other item by the same holder.
        View again = adapter.getView(0, row, parent);
        // The convert view comes back as is, not inflated anew.
        assertSame(row, again);
        assertEquals("word1", ((TextView) again.findViewById(R.id.item_book_search_hot_key_name)).getText().toString());
    }

    @Test
    public void bookshelfRecommendationsBindIntoTheirRows() {
        BookShelfAddAdapter adapter = new BookShelfAddAdapter(context);
        Book book = new Book();
        book.setBookTitle("Title");
        book.setBookAuthor("Author");
        adapter.addItem(book, null);
        View row = adapter.getView(0, null, new FrameLayout(context));
        // The title and the author each land in their own field of the row.
        assertEquals("Title", ((TextView) row.findViewById(R.id.item_bfr_book_name)).getText().toString());
        assertEquals("Author", ((TextView) row.findViewById(R.id.item_bfr_book_title)).getText().toString());
    }
}
