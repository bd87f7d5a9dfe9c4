package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TabWidget;

import com.pelverix.R;
import com.pelverix.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/**
 * 发现's search: a word no book matches shows the books the user may like (UserBookShelfTask → U:GetUserLoveBooks)
 * in place of results.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class BookSearchNoHitTest {

    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void aSearchWithoutHitsShowsRecommendedBooks() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // A fixed named account, so the recommendations match the server's data for it.
        rule.namedUser("seeker2", "pw2");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        View tab = ServerRule.findText(main.findViewById(android.R.id.tabs), "发现");
        // Climb from the 发现 label to the direct child of the TabWidget, which is the view that
        // switches tabs.
        while (!(tab.getParent() instanceof TabWidget)) {
            tab = (View) tab.getParent();
        }
        tab.performClick();
        // Start from a view known to be on the 发现 page and climb to that page's root.
        View page = main.findViewById(R.id.frag_search_list_view);
        while (page.findViewById(R.id.main_tab_bar_layout_right) == null) {
            page = (View) page.getParent(); // the tab's page: each tab has a bar with this icon
        }
        View searchIcon = page.findViewById(R.id.main_tab_bar_layout_right);
        // started returns the intent the click launched, so the search screen can be built from
        // it.
        Intent open = ServerRule.started(searchIcon::performClick);
        assertEquals(BookSearchActivity.class.getName(), open.getComponent().getClassName());

        BookSearchActivity search = Robolectric.buildActivity(BookSearchActivity.class, open).setup().visible().get();
        ((EditText) search.findViewById(R.id.layout_actionbar_search_txt_new)).setText("火星人");
        // The search icon submits the typed word.
        search.findViewById(R.id.layout_actionbar_search_iv).performClick();
        View results = search.findViewById(R.id.act_book_search_result_list);
        StringBuilder texts = new StringBuilder();
        // Text is collected again on each poll; 晚风与你 showing means the recommended list has
        // arrived.
        ServerRule.await(() -> {
            texts.setLength(0);
            ServerRule.collectTexts(results, texts);
            return texts.indexOf("晚风与你") >= 0;
        });
        // the best scored books, whatever their titles
        assertTrue(texts.toString(), texts.indexOf("星河剑歌") >= 0);
        assertTrue(texts.toString(), texts.indexOf("没有找到相关书籍，为你推荐以下书籍") >= 0);
    }
}
