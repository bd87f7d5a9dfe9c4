package com.pelverix.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowToast;


/**
 * Book comments: a comment written on the add screen (PostBookCommentTask → W:AddComment) shows in the book's
 * comment list (CommentsLoadTask → GetComments).
 */
@RunWith(RobolectricTestRunner.class)
public class CommentsAddActivityTest {

    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void postedCommentShowsInTheBooksCommentList() throws Exception {
        // The comment is posted under this account, so a user must be logged in before the add
        // screen opens.
        User temp = rule.namedUser("reader1", "pw1");

        CommentsAddActivity add = Robolectric.buildActivity(CommentsAddActivity.class,
                CommentsAddActivity.createIntent(RuntimeEnvironment.getApplication(), "6f1c2d3e-0000-4000-8000-000000001002", "书")).setup().visible().get();
        ((EditText) add.findViewById(R.id.act_comments_add_et_content)).setText("情节紧凑，很好看");
        add.findViewById(R.id.act_comments_add_send_commit).performClick();
        // The add screen finishes only after the post has returned, so the list opened next loads
        // a server state that already holds the comment.
        ServerRule.await(add::isFinishing);
        assertEquals("评论成功.", ShadowToast.getTextOfLatestToast());

        CommentsListActivity list = Robolectric.buildActivity(CommentsListActivity.class,
                CommentsListActivity.createIntent(RuntimeEnvironment.getApplication(), "6f1c2d3e-0000-4000-8000-000000001002", "书")).setup().visible().get();
        ListView comments = (ListView) list.findViewById(R.id.act_comments_listview);
        // The list fills from a background load, and reading the adapter earlier would find no
        // rows.
        ServerRule.await(() -> comments.getAdapter().getCount() > 0);
        // The check relies on the posted comment being listed at position 0.
        View row = comments.getAdapter().getView(0, null, comments);
        assertEquals("情节紧凑，很好看", ((TextView) row.findViewById(R.id.item_book_comments_content)).getText().toString());
    }
}
