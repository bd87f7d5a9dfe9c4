package com.pelverix.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Buy VIP: the VIP screen (user centre → VIP天数) shows the server's yearly plan (VipRechargeListTask → C:GetVipLevel) to a user who is
 * not VIP yet.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenVipActivityTest {

    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void showsTheServersYearlyPlanToANonVipUser() throws Exception {
        rule.tempUser();
        Intent intent = ServerRule.tapInUserCenter(ServerRule.openUserCenter(), "VIP天数");
        OpenVipActivity activity = Robolectric.buildActivity(OpenVipActivity.class, intent).setup().visible().get();
        TextView price = (TextView) activity.findViewById(R.id.act_open_vip_cur_price);
        // The price comes from the server's plan, so the test waits for it before reading the
        // other texts.
        ServerRule.await(() -> "128元".contentEquals(price.getText()));
        assertEquals("原价360元", ((TextView) activity.findViewById(R.id.act_open_vip_org_price)).getText().toString());
        // The temp user has never bought VIP.
        assertEquals("你还不是VIP哦", ((TextView) activity.findViewById(R.id.header_open_vip_date)).getText().toString());
    }
}
