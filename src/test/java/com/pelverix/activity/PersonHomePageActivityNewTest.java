package com.pelverix.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.ServerRule;
import com.pelverix.model.UpdateProgressParam;
import com.pelverix.model.User;
import com.pelverix.util.AppPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import api.CommunityApi;
import api.UserApi;

/**
 * Profile pages: another reader's home page (PersonHomePageTask → U:GetUserHomePage) shows their nickname, the
 * books they read, the praise their comments won and their comments.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonHomePageActivityNewTest {

    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void anotherReadersPageShowsTheirNameReadingAndComments() throws Exception {
        User me = rule.tempUser();
        // The stored user is cleared before logging in, so other is a second account separate from
        // me.
        AppPreferences.setUser(null);
        User other = new UserApi().login("", "", "c", null, null);
        AppPreferences.setUser(other);
        // Nickname, reading progress and comment are all written while other is the stored user.
        new UserApi().modifyNickName(other.getUserID(), "书虫");
        new UserApi().syncCloudBooks(Collections.singletonList(
                new UpdateProgressParam("6f1c2d3e-0000-4000-8000-000000001001", 2, 0.5f, 0.4f, "2026-01-02 10:00:00")));
        String comment = new CommunityApi().addBookComment("6f1c2d3e-0000-4000-8000-000000001001", "书评", "好书", 5);
        AppPreferences.setUser(me);
        // me praises other's comment, so the page's praise count is 1.
        new CommunityApi().praiseComment(me.getUserID(), comment);

        // not made visible: the page resizes a view on every draw, which a test's looper would run forever
        PersonHomePageActivityNew page = Robolectric.buildActivity(PersonHomePageActivityNew.class,
                PersonHomePageActivityNew.createIntent(RuntimeEnvironment.getApplication(), other.getUserID()))
                .create().start().postCreate(null).resume().get();
        ListView list = (ListView) page.findViewById(R.id.person_hp_rv_new);
        // The nickname is filled by the page's task; the other texts are read once it shows.
        ServerRule.await(() -> "书虫".equals(text(list, R.id.head_ph_new_user_nick_name)));
        assertEquals("1", text(list, R.id.head_ph_new_read_book_num));
        assertEquals("1", text(list, R.id.head_ph_new_praise_num));
        assertEquals("最近阅读", text(list, R.id.head_ph_bk_title_tv));
        assertEquals("“好书”", text(list, R.id.item_ph_comment_content));
    }

    /** The text of the first view with this id among the list's headers and rows. */
    private static String text(ListView list, int id) {
        // Headers and rows are searched alike; a row without this id, or a null row, is passed
        // over, and null comes back if none has it.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView view = row == null ? null : (TextView) row.findViewById(id);
            if (view != null) {
                return view.getText().toString();
            }
        }
        return null;
    }
}
