package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.GridView;

import com.pelverix.R;
import com.pelverix.ServerRule;
import com.pelverix.util.AppPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.util.Scanner;

/**
 * The JWT follows the user: after a login and after 切换账号, 我的金豆's shared page (C3:api/User/GetShareUrl) gives the
 * invite code of the user now logged in, not the temp account's the main screen made at its start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp") // the setting list's footer (切换账号) on screen
public class LoginTokenTest {

    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void theSharedInviteCodeIsTheLoggedInUsers() throws Exception {
        // A QQ package is installed so the share panel offers QQ; the helper taps the panel's
        // first item.
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
        MainActivity main = ServerRule.openUserCenter();
        assertEquals(AppPreferences.getUser().getUserID(), sharedInviteCode(main)); // the temp account's token

        // Logging in with the phone account must replace the temp account's token.
        ServerRule.login(main, ServerRule.tapInUserCenter(main, "登录"), "13800000001", "phone123");
        String phoneUser = AppPreferences.getUser().getUserID();
        assertEquals(phoneUser, sharedInviteCode(main));

        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class,
                ServerRule.tapInUserCenter(main, "设置")).setup().visible().get();
        // 切换账号 is reached from the settings list, and its login must replace the token again.
        ServerRule.login(setting, ServerRule.started(() -> ServerRule.tapText(setting.findViewById(R.id.act_setting_list), "切换账号")),
                "reader", "reader123");
        // This proves the switch led to a different user than the phone account.
        assertNotEquals(phoneUser, AppPreferences.getUser().getUserID());
        assertEquals(AppPreferences.getUser().getUserID(), sharedInviteCode(main));
    }

    /** 我的金豆 → 分享赚金豆 → QQ: the code on the page the shared text links to. */
    private static String sharedInviteCode(MainActivity main) throws Exception {
        MyGoldBeansActivity beans = Robolectric.buildActivity(MyGoldBeansActivity.class,
                ServerRule.tapInUserCenter(main, "我的金豆（0）")).setup().visible().get();
        beans.findViewById(R.id.act_my_gold_beans_share_balance).performClick();
        // The share dialog opens after a load, so the check waits for its platform grid.
        ServerRule.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.act_share_panel_gv) != null);
        GridView platforms = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.act_share_panel_gv);
        Intent shared = ServerRule.started(() -> platforms.performItemClick(null, 0, 0));
        // The \A delimiter makes the whole stream one token, so next() reads the full page.
        String page = new Scanner(new URL(shared.getStringExtra(Intent.EXTRA_TEXT).trim()).openStream(), "UTF-8")
                .useDelimiter("\\A").next();
        // (?s) lets .* span lines. If 邀请码： is missing, the whole page is returned and the
        // comparison fails.
        return page.replaceAll("(?s).*邀请码：(\\w+).*", "$1");
    }
}
