package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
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

import api.CommunityApi;
import api.UserApi;

/**
 * Message centre (user centre → 消息中心): a tap on a reply to the user's comment opens that comment's page, a tap
 * on a notice shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageCenterLandTest {

    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void aReplyOpensTheCommentAndANoticeShowsItself() throws Exception {
        User me = rule.tempUser();
        String mine = new CommunityApi().addBookComment("6f1c2d3e-0000-4000-8000-000000001001", "书评", "好书", 5);
        AppPreferences.setUser(null);
        AppPreferences.setUser(new UserApi().login("", "", "c", null, null));
        new CommunityApi().addCommentReply(mine, null, "写得好");
        AppPreferences.setUser(me);

        MessageCenterActivity center = Robolectric.buildActivity(MessageCenterActivity.class,
                ServerRule.tapInUserCenter(ServerRule.openUserCenter(), "消息中心")).setup().visible().get();
        ListView list = (ListView) center.findViewById(R.id.act_msg_center_list);
        ServerRule.await(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);
        Intent reply = ServerRule.started(() -> list.performItemClick(null, row(list, "新回复"), 0));
        assertEquals(DiscussDetailActivity.class.getName(), reply.getComponent().getClassName());
        assertEquals(mine, reply.getStringExtra("id"));

        list.performItemClick(null, row(list, "欢迎"), 0);
        ServerRule.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ServerRule.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "欢迎使用，新用户赠送50金币"));
    }

    private static int row(ListView list, String title) {
        for (int i = 0; ; i++) {
            TextView t = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.item_msg_center_list_new_msg_title_tv);
            if (t != null && title.contentEquals(t.getText())) {
                return i;
            }
        }
    }
}
