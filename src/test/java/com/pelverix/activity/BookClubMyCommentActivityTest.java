package com.pelverix.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import com.pelverix.ServerRule;
import com.pelverix.fragment.BookClubMyCommentFragmentNew;
import com.pelverix.fragment.BookClubMyReplayFragmentNew;
import com.pelverix.model.User;
import com.pelverix.util.AppPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import api.CommunityApi;
import api.UserApi;

/**
 * My comments and replies: the two pages of the screen (CommentActionTask → U:GetUserComment, U:GetUserReply)
 * list the user's own comments and own replies, not other users'.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class BookClubMyCommentActivityTest {

    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void pagesListMyOwnCommentsAndReplies() throws Exception {
        User me = rule.tempUser();
        // Written as me, the user from tempUser().
        String mine = new CommunityApi().addBookComment("6f1c2d3e-0000-4000-8000-000000001001", "书评", "我的评论内容", 4);
        // Signs out so that the following login and the calls after it act as a second user, not
        // as me.
        AppPreferences.setUser(null);
        AppPreferences.setUser(new UserApi().login("", "", "c", null, null));
        String theirs = new CommunityApi().addBookComment("6f1c2d3e-0000-4000-8000-000000001002", "书评", "别人的评论内容", 3);
        // The other user's reply is on my comment. It still must not appear among my replies.
        new CommunityApi().addCommentReply(mine, null, "别人的回复内容");
        // Back to me. My reply on the other user's comment must be listed, while their comment
        // must stay out of my comments.
        AppPreferences.setUser(me);
        new CommunityApi().addCommentReply(theirs, null, "我的回复内容");

        BookClubMyCommentActivity screen = Robolectric.buildActivity(BookClubMyCommentActivity.class,
                BookClubMyCommentActivity.newIntent(RuntimeEnvironment.getApplication())).setup().visible().get();
        StringBuilder comments = new StringBuilder();
        StringBuilder replies = new StringBuilder();
        // The two pages may fill at different times. The buffers are cleared and rebuilt on every
        // poll so that text is never counted twice.
        ServerRule.await(() -> {
            comments.setLength(0);
            replies.setLength(0);
            for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
                // A fragment whose view is not created yet is skipped. A later poll picks it up.
                if (f instanceof BookClubMyCommentFragmentNew && f.getView() != null) {
                    ServerRule.collectTexts(f.getView(), comments);
                } else if (f instanceof BookClubMyReplayFragmentNew && f.getView() != null) {
                    ServerRule.collectTexts(f.getView(), replies);
                }
            }
            return comments.indexOf("我的评论内容") >= 0 && replies.indexOf("我的回复内容") >= 0;
        });
        // The collected text is the failure message, so a failure shows what the page actually
        // listed.
        assertFalse(comments.toString(), comments.indexOf("别人的评论内容") >= 0);
        assertFalse(replies.toString(), replies.indexOf("别人的回复内容") >= 0);
    }
}
