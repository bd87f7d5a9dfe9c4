package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pelverix.ServerRule;
import com.pelverix.R;
import com.pelverix.model.UpdateProgressParam;
import com.pelverix.model.User;
import com.pelverix.util.AppPreferences;
import com.pelverix.widget.ShelfTextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import api.UserApi;

/**
 * Another reader's home page: with more books read than its three slots show, 查看全部 under them opens that
 * reader's shelf, which lists the books that reader read.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonHomePageLookAllTest {

    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void lookAllOpensTheReadersShelf() throws Exception {
        // The current user, who opens the other reader's home page below.
        User me = rule.tempUser();
        // Cleared so the login below goes through as a fresh user.
        AppPreferences.setUser(null);
        User other = new UserApi().login("", "", "c", null, null);
        // The other reader's books are synced while that reader is the stored user. The page is
        // then opened as the current user.
        AppPreferences.setUser(other);
        List<UpdateProgressParam> read = new ArrayList<>();
        // Four books, one more than the page's three slots, so that 查看全部 is shown. The ids end
        // 1001 to 1004, and i must stay below 10 or the id gains a digit.
        for (int i = 1; i <= 4; i++) {
            read.add(new UpdateProgressParam("6f1c2d3e-0000-4000-8000-00000000100" + i, 2, 0.5f, 0.4f, "2026-01-02 10:00:00"));
        }
        new UserApi().syncCloudBooks(read);
        AppPreferences.setUser(me);

        // not made visible: the page resizes a view on every draw, which a test's looper would run forever
        PersonHomePageActivityNew page = Robolectric.buildActivity(PersonHomePageActivityNew.class,
                PersonHomePageActivityNew.createIntent(RuntimeEnvironment.getApplication(), other.getUserID()))
                .create().start().postCreate(null).resume().get();
        ListView list = (ListView) page.findViewById(R.id.person_hp_rv_new);
        View[] lookAll = new View[1];
        ServerRule.await(() -> {
            // 查看全部 sits in a header view, so only the header positions are bound and searched.
            for (int i = 0; i < list.getHeaderViewsCount(); i++) {
                View all = list.getAdapter().getView(i, null, list).findViewById(R.id.head_ph_bk_look_all_layout);
                if (all != null && all.getVisibility() == View.VISIBLE) {
                    lookAll[0] = all;
                }
            }
            return lookAll[0] != null;
        });
        View word = ServerRule.findText(lookAll[0], "查看全部");
        assertNotNull(word);
        // The click goes to the text's parent, the layout that holds 查看全部.
        Intent shelf = ServerRule.started(() -> ((View) word.getParent()).performClick());
        assertEquals(OtherUserBookShelfActivity.class.getName(), shelf.getComponent().getClassName());
        // the opened shelf lists that reader's books (titles drawn by ShelfTextView)
        ViewGroup books = (ViewGroup) Robolectric.buildActivity(OtherUserBookShelfActivity.class, shelf).setup().get()
                .findViewById(R.id.act_other_user_bf_list);
        ServerRule.await(() -> IntStream.range(0, books.getChildCount()).anyMatch(i -> books.getChildAt(i)
                .findViewById(R.id.item_other_user_bf_title_and_author) instanceof ShelfTextView t && "雾港谜案".equals(t.getText())));
    }
}
