package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import com.pelverix.R;
import com.pelverix.ServerRule;
import com.pelverix.model.CommentReplyNew;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import api.CommunityApi;

/**
 * Book comments: on a comment's detail screen a reply (SendBookCommentTask → W:AddCommentReply) joins the listed
 * replies, and a like (PraiseCheckTask → api/Comment/PraiseComment) is counted by the server.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscussDetailActivityTest {

    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void replyIsListedAndLikeIsCounted() throws Exception {
        rule.tempUser();
        String commentId = new CommunityApi().addBookComment("6f1c2d3e-0000-4000-8000-000000001001", "书评", "好书", 5);

        DiscussDetailActivity detail = Robolectric.buildActivity(DiscussDetailActivity.class,
                DiscussDetailActivity.createTitledIntent(RuntimeEnvironment.getApplication(), commentId, "书评", "test"))
                .setup().visible().get();
        // the first page is shown before the user writes: a reload that a reply asks while it still loads is dropped
        ServerRule.await(() -> ServerRule.findText(detail.getWindow().getDecorView(), "“ 好书 ”") != null);
        ListView replies = (ListView) detail.findViewById(R.id.act_bcsd_list);
        int headers = replies.getHeaderViewsCount() + replies.getFooterViewsCount();
        EditText edit = (EditText) detail.findViewById(R.id.act_bcsd_bottom_layout_replay_edit);
        shadowOf(detail).setCurrentFocus(edit);
        edit.setText("同意");
        detail.findViewById(R.id.act_bcsd_bottom_layout_send_reply).performClick();
        ServerRule.await(() -> replies.getAdapter().getCount() > headers);
        assertEquals("回复成功", ShadowToast.getTextOfLatestToast());

        ServerRule.tapText(detail.getWindow().getDecorView(), "赞");
        ServerRule.await(() -> "+1".equals(ShadowToast.getTextOfLatestToast()));
        CommentReplyNew onServer = new CommunityApi().getCommentReplies(commentId, 1);
        assertEquals("同意", onServer.getReplys().get(0).getContent());
        assertEquals(1, onServer.getPraises().size());
    }
}
