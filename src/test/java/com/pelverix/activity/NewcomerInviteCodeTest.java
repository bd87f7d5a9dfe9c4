package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.pelverix.R;
import com.pelverix.ServerRule;
import com.pelverix.fragment.BookCityFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import api.UserApi;

/**
 * 新人福利's invite code box: the code on the page another user shares from 我的金豆 (GetShareUrl) gives the gold
 * beans once (LoadCountTask → C3:api/Bean/Apprentice); an unknown code is refused with the server's message.
 */
@RunWith(RobolectricTestRunner.class)
public class NewcomerInviteCodeTest {

    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void anotherUsersInviteCodeGivesBeansOnce() throws Exception {
        // The inviter must be the current user when the share page is fetched, so the page holds
        // the inviter's code.
        rule.namedUser("inviter1", "pw1");
        // The "\\A" delimiter makes the Scanner return the whole page as one token.
        String page = new Scanner(new URL(new UserApi().getGoldBeanShareUrl().url).openStream(), "UTF-8").useDelimiter("\\A").next();
        // The code is the run of word characters after the label.
        Matcher code = Pattern.compile("邀请码：(\\w+)").matcher(page);
        assertTrue(page, code.find());
        // The invitee now becomes the current user, so the code belongs to someone else.
        rule.namedUser("invitee1", "pw2");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        main.selectTab(main.getTabIndex(BookCityFragment.class));
        // The started intent is kept to open the welfare screen a second time below.
        Intent entrance = ServerRule.started(() -> main.findViewById(R.id.act_tabhost_new_user_entrance_tv).performClick());
        NewcomerWelfareActivity welfare = Robolectric.buildActivity(NewcomerWelfareActivity.class, entrance).setup().visible().get();
        // An unknown code first: the server's message shows as the toast.
        enter(welfare, "0");
        ServerRule.await(() -> "邀请码不存在".equals(ShadowToast.getTextOfLatestToast()));
        enter(welfare, code.group(1));
        ServerRule.await(() -> "成功领取20金豆".equals(ShadowToast.getTextOfLatestToast()));
        // The code box hides once a code has been accepted.
        assertFalse(welfare.findViewById(R.id.header_new_welfare_code_layout).isShown());
        assertEquals(20, new UserApi().getGoldBean().getBean());

        // once per user: on the screen opened again, the same code is refused
        enter(Robolectric.buildActivity(NewcomerWelfareActivity.class, entrance).setup().visible().get(), code.group(1));
        ServerRule.await(() -> "已领取过邀请码奖励".equals(ShadowToast.getTextOfLatestToast()));
        // The balance stays at 20: the second attempt gave nothing.
        assertEquals(20, new UserApi().getGoldBean().getBean());
    }

    private static void enter(NewcomerWelfareActivity welfare, String code) {
        ((EditText) welfare.findViewById(R.id.header_new_welfare_code)).setText(code);
        welfare.findViewById(R.id.header_new_welfare_receive).performClick();
    }
}
