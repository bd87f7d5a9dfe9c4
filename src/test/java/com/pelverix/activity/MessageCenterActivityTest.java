package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import api.CommunityApi;
import api.UserApi;

/**
 * Message centre (user centre → 消息中心): the screen's MessageListTask lists the notices (C:GetMessageList) and the
 * replies to the user's comments (U:GetMessageList) together; a tap on a reply opens that comment's page, a tap on a
 * notice shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageCenterActivityTest {

    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void listsTheWelcomeNoticeAndAReplyToMyCommentAndOpensThem() throws Exception {
        // me is the account whose comment gets the reply; it is stored back before the screen
        // opens so the list shows my messages.
        User me = rule.tempUser();
        String mine = new CommunityApi().addBookComment("6f1c2d3e-0000-4000-8000-000000001001", "书评", "好书", 5);
        // The stored user is cleared before the second login so that the reply below is written by
        // another account, not by me.
        AppPreferences.setUser(null);
        AppPreferences.setUser(new UserApi().login("", "", "c", null, null));
        new CommunityApi().addCommentReply(mine, null, "写得好");
        AppPreferences.setUser(me);

        MessageCenterActivity center = Robolectric.buildActivity(MessageCenterActivity.class,
                ServerRule.tapInUserCenter(ServerRule.openUserCenter(), "消息中心")).setup().visible().get();
        ListView list = (ListView) center.findViewById(R.id.act_msg_center_list);
        // Both rows come from the screen's task, so the count reaches two only after it has loaded
        // the notice and the reply.
        ServerRule.await(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);

        List<String> titles = new ArrayList<>();
        String reply = null;
        // getView with a null convertView builds each row anew, so rows outside the visible area
        // are read too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            String title = ((TextView) row.findViewById(R.id.item_msg_center_list_new_msg_title_tv)).getText().toString();
            titles.add(title);
            if ("新回复".equals(title)) {
                reply = ((TextView) row.findViewById(R.id.item_msg_center_list_new_msg_desc_tv)).getText().toString();
            }
        }
        assertTrue(titles.toString(), titles.contains("欢迎"));
        // Exactly one reply row, because only one reply was added to my comment.
        assertEquals(1, titles.stream().filter("新回复"::equals).count());
        assertTrue(reply, reply.endsWith("写得好"));

        // titles is filled in adapter order, so an index into it is the position performItemClick
        // expects.
        Intent opened = ServerRule.started(() -> list.performItemClick(null, titles.indexOf("新回复"), 0));
        assertEquals(DiscussDetailActivity.class.getName(), opened.getComponent().getClassName());
        // The reply row opens the page of my commented comment, whose id travels under "id".
        assertEquals(mine, opened.getStringExtra("id"));

        list.performItemClick(null, titles.indexOf("欢迎"), 0);
        // A notice opens in a dialog rather than a new screen, so the test waits for that dialog
        // to show.
        ServerRule.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ServerRule.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "欢迎使用，新用户赠送50金币"));
    }
}
