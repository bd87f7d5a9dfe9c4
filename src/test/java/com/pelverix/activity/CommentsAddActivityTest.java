package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.ServerRule;
import com.pelverix.model.User;
import com.pelverix.util.AppPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import api.UserApi;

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
        User temp = rule.tempUser();
        UserApi api = new UserApi();
        api.getCaptchaImage();
        assertTrue(api.register("reader1", "pw1", "r@example.org", "r1", rule.server.captchaText(temp.getUserID())));
        AppPreferences.setUser(api.login("reader1", "pw1", "c", null, null));
        AccountManager.get(RuntimeEnvironment.getApplication()).addAccountExplicitly(
                new Account(temp.getUserID(), RuntimeEnvironment.getApplication().getPackageName()), "pw1", null);

        CommentsAddActivity add = Robolectric.buildActivity(CommentsAddActivity.class,
                CommentsAddActivity.createIntent(RuntimeEnvironment.getApplication(), "1002", "书")).setup().visible().get();
        ((EditText) add.findViewById(R.id.act_comments_add_et_content)).setText("情节紧凑，很好看");
        add.findViewById(R.id.act_comments_add_send_commit).performClick();
        ServerRule.await(add::isFinishing);
        assertEquals("评论成功.", ShadowToast.getTextOfLatestToast());

        CommentsListActivity list = Robolectric.buildActivity(CommentsListActivity.class,
                CommentsListActivity.createIntent(RuntimeEnvironment.getApplication(), "1002", "书")).setup().visible().get();
        ListView comments = (ListView) list.findViewById(R.id.act_comments_listview);
        ServerRule.await(() -> comments.getAdapter().getCount() > 0);
        View row = comments.getAdapter().getView(0, null, comments);
        assertEquals("情节紧凑，很好看", ((TextView) row.findViewById(R.id.item_book_comments_content)).getText().toString());
    }
}
