package com.pelverix.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.pelverix.R;
import com.pelverix.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Switch account (user centre → 设置): the list's footer shows 切换账号 and opens the login screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class SettingFooterLayoutTest {

    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void switchAccountFooterOpensTheLoginScreen() throws Exception {
        rule.tempUser();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class,
                ServerRule.tapInUserCenter(ServerRule.openUserCenter(), "设置")).setup().visible().get();
        // The login screen itself is never built; only the intent the footer's tap starts is
        // captured.
        Intent login = ServerRule.started(() -> ServerRule.tapText(setting.findViewById(R.id.act_setting_list), "切换账号"));
        // The class name is compared exactly, so the footer must open LoginActivityNew and not
        // another login screen.
        assertEquals(LoginActivityNew.class.getName(), login.getComponent().getClassName());
    }
}
