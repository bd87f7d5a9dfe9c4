package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.pelverix.R;
import com.pelverix.ServerRule;
import com.pelverix.model.Book;
import com.pelverix.model.OnLineChapterInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Comics catalogue: the screen lists the comic's chapters from the server; a chapter opens the reader there.
 */
@RunWith(RobolectricTestRunner.class)
public class CartoonCatalogActivityTest {

    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void catalogueListsTheChaptersAndOpensTheOneTapped() {
        // A bare Book with id, title and the cartoon format is enough to open the catalogue.
        Book book = new Book();
        book.setBookID("6f1c2d3e-0000-4000-8000-000000001006");
        book.setBookTitle("纸鸢少女");
        book.setBookFormat("cartoon");
        CartoonCatalogActivity activity = Robolectric.buildActivity(CartoonCatalogActivity.class,
                CartoonCatalogActivity.newIntent(RuntimeEnvironment.getApplication(), book)).setup().visible().get();
        ListView list = (ListView) activity.findViewById(R.id.fg_cartoon_menu_lv);

        // The comic has two chapters on the server.
        ServerRule.await(() -> list.getAdapter().getCount() == 2);
        assertEquals("第1话 纸鸢", ((OnLineChapterInfo) list.getAdapter().getItem(0)).getTitle());
        // Position 1 is the second chapter, whose id 100602 the reader must be started at.
        list.performItemClick(list.getChildAt(1), 1, 1);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CartoonReadingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("100602", next.getStringExtra("start_chapter_id"));
    }
}
