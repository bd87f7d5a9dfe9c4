package com.pelverix.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.AdapterView;

import com.core.sdk.ui.adapter.AdapterItem;
import com.pelverix.R;
import com.pelverix.ServerRule;
import com.pelverix.model.StringItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Hot keywords (HotSearchWordsLoadTask → hotkeys): the keyword grid lists the server's hot words.
 */
@RunWith(RobolectricTestRunner.class)
public class BookSearchLookMoreKeyActivityTest {

    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void keywordGridListsTheHotWords() throws Exception {
        BookSearchLookMoreKeyActivity keys = Robolectric.buildActivity(BookSearchLookMoreKeyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BookSearchLookMoreKeyActivity.class)).setup().get();
        AdapterView<?> grid = (AdapterView<?>) keys.findViewById(R.id.act_book_search_hot_look_more_key_gv);
        // Waits for the load. 4 is the server's hot-word count, and 星河剑歌 comes first.
        ServerRule.await(() -> grid.getCount() > 0);
        assertEquals(4, grid.getCount());
        assertEquals("星河剑歌", ((StringItem) ((AdapterItem) grid.getItemAtPosition(0)).getData()).getStr());
    }
}
