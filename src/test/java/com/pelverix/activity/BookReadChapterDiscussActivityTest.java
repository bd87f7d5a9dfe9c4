package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.ServerRule;
import com.pelverix.model.User;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import api.BookApi;

/**
 * Chapter discussion: a topic written on the add screen (AddChapterDiscussTask → W:CreateDiscuss) shows in the
 * chapter's discussion list (ChapterDiscussTask → C:GetChapterDiscusss) and counts for that chapter.
 */
@RunWith(RobolectricTestRunner.class)
public class BookReadChapterDiscussActivityTest {

    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void addedTopicIsListedForTheChapter() throws Exception {
        User user = rule.tempUser();
        // An account named by the user ID, typed with the package name and holding the user's
        // getLgaxy value, is added before either screen is built.
        AccountManager.get(RuntimeEnvironment.getApplication()).addAccountExplicitly(
                new Account(user.getUserID(), RuntimeEnvironment.getApplication().getPackageName()), user.getLgaxy(), null);

        BookReadChapterDiscussActivity discuss = Robolectric.buildActivity(BookReadChapterDiscussActivity.class,
                BookReadChapterDiscussActivity.createIntentFromIds(RuntimeEnvironment.getApplication(), "100101", "第一章",
                        "6f1c2d3e-0000-4000-8000-000000001001", "书", null)).setup().visible().get();
        ServerRule.findText(discuss.getWindow().getDecorView(), "发布话题").performClick();
        // The add screen is started for a result; Robolectric records the intent instead of
        // launching it.
        ServerRule.await(() -> shadowOf(discuss).peekNextStartedActivityForResult() != null);
        Intent addIntent = shadowOf(discuss).getNextStartedActivityForResult().intent;

        BookReadChapterDiscussAddActivity add = Robolectric.buildActivity(BookReadChapterDiscussAddActivity.class, addIntent)
                .setup().visible().get();
        ((EditText) add.findViewById(R.id.act_chapter_discuss_add_et_content)).setText("开篇不错，期待后文");
        ServerRule.findText(add.getWindow().getDecorView(), "发表").performClick();
        // The add screen finishes itself after the post, which marks the topic as sent.
        ServerRule.await(add::isFinishing);

        // Robolectric does not pass results between activities, so RESULT_OK is handed to the
        // discussion screen here.
        shadowOf(discuss).receiveResult(addIntent, Activity.RESULT_OK, null);
        ListView list = (ListView) discuss.findViewById(R.id.act_book_read_chapter_discuss_list);
        ServerRule.await(() -> topics(list).size() > 0);
        // Exactly one topic is expected, so the chapter must start this test with none.
        assertEquals(Collections.singletonList("开篇不错，期待后文"), topics(list));
        // The count is read straight from the API, as the string "1" for that one chapter.
        assertEquals("1", new BookApi().getChapterDiscussCount(Collections.singletonList("100101")).get(0).getNum());
    }

    private static List<String> topics(ListView list) {
        List<String> texts = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter build a fresh row. Rows without the content
            // view are skipped, so only topic rows are listed.
            View row = adapter.getView(i, null, list);
            TextView content = row == null ? null : (TextView) row.findViewById(R.id.item_chapter_discuss_content);
            if (content != null) {
                texts.add(content.getText().toString());
            }
        }
        return texts;
    }
}
