package com.pelverix.activity;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import api.UmengConfigService;

/**
 * The VIP screen (user centre → VIP天数) offers the yearly plan and, under 其他套餐 (the server's switch
 * showVipMoreMeal), the server's other plans.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenVipPlansTest {

    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void otherPlansListTheMonthlyAndQuarterlyPlans() throws Exception {
        rule.tempUser();
        UmengConfigService.loadConfigMap(); // the online switches, as the app's start fetches them
        OpenVipActivity vip = Robolectric.buildActivity(OpenVipActivity.class,
                ServerRule.tapInUserCenter(ServerRule.openUserCenter(), "VIP天数")).setup().visible().get();
        TextView price = (TextView) vip.findViewById(R.id.act_open_vip_cur_price);
        // The price showing means the plans have loaded.
        ServerRule.await(() -> "128元".contentEquals(price.getText()));
        View other = vip.findViewById(R.id.act_open_vip_other_go_meal);
        // The other-plans entry shows only because the switches were loaded above.
        assertTrue(other.getVisibility() == View.VISIBLE);

        other.performClick();
        ListView plans = (ListView) vip.findViewById(R.id.act_open_vip_other_meal_list);
        StringBuilder texts = new StringBuilder();
        // Texts of every row are gathered, since a plan's name can sit in any child view.
        for (int i = 0; i < plans.getAdapter().getCount(); i++) {
            ServerRule.collectTexts(plans.getAdapter().getView(i, null, plans), texts);
        }
        // On failure the message shows all the collected text.
        assertTrue(texts.toString(), texts.indexOf("包月") >= 0 && texts.indexOf("包季") >= 0);
    }
}
