package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.hw.activity.HwPayActivity;
import com.pelverix.R;
import com.pelverix.ServerRule;
import com.pelverix.fragment.BookCityFragment;
import com.pelverix.model.User;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import api.UserApi;

/**
 * 新人福利's 首充奖励 (opening on the fourth day) asks for a paid order: before one its row leads to the recharge
 * screen and its take (api/User/TakeFirstRecharge) is refused; once an order of the user is paid it is taken.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstRechargeWelfareTest {

    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void theFirstRechargeRewardWaitsForAPaidOrder() throws Exception {
        User user = rule.namedUser("recharger1", "pw1");
        // The server's clock moves four days ahead so the fourth-day reward is open. 4 × 24 × 3600
        // × 1000 = 345,600,000 ms. The L keeps the product in long arithmetic, where an int would
        // overflow from 25 days on.
        rule.server.setNow(System.currentTimeMillis() + 4L * 24 * 3600 * 1000);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // The new-user entrance is on the book city tab.
        main.selectTab(main.getTabIndex(BookCityFragment.class));
        Intent entrance = ServerRule.started(() -> main.findViewById(R.id.act_tabhost_new_user_entrance_tv).performClick());
        ActivityController<NewcomerWelfareActivity> welfare = Robolectric.buildActivity(NewcomerWelfareActivity.class, entrance).setup().visible();
        ListView list = (ListView) welfare.get().findViewById(R.id.act_welfare_list);
        // The reward's row is found by its text, not a fixed position. It is held in an array
        // because the lambda needs an effectively final reference, and the last matching row wins.
        int[] at = {-1};
        ServerRule.await(() -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                at[0] = ServerRule.findText(list.getAdapter().getView(i, null, list), "首充奖励") != null ? i : at[0];
            }
            return at[0] >= 0;
        });
        int row = at[0];
        assertEquals("去完成", rowText(list, row, R.id.item_new_welfare_status_tv));
        // Before any paid order the server refuses the take with status 2.
        assertEquals(2, new UserApi().takeWelfare(4).getStatus());

        // 去完成 opens the recharge screen, whose amount and pay screen make an order
        Intent recharge = ServerRule.started(() -> list.performItemClick(null, row, 0));
        R1Activity r1 = Robolectric.buildActivity(R1Activity.class, recharge).setup().visible().get();
        ListView amounts = (ListView) r1.findViewById(R.id.act_r1_tiers_lv);
        ServerRule.await(() -> amounts.getAdapter() != null && amounts.getAdapter().getCount() > 0);
        amounts.performItemClick(null, 0, 0);
        HwPayActivity hw = Robolectric.buildActivity(HwPayActivity.class, shadowOf(r1).getNextStartedActivity()).setup().visible().get();
        RecyclerView pay = (RecyclerView) hw.findViewById(R.id.act_goldcoin_recharge_lv);
        ServerRule.await(() -> pay.findViewHolderForAdapterPosition(0) != null);
        pay.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The tap on a pay method makes one unpaid order on the server. It is then marked paid
        // directly, with no payment flow run.
        ServerRule.await(() -> rule.server.unpaidOrders(user.getUserID()).size() == 1);
        rule.server.markOrderPaid(rule.server.unpaidOrders(user.getUserID()).get(0));

        // Pause and resume make the screen read its rows again, as on a return from the pay
        // screen.
        welfare.pause().resume();
        ServerRule.await(() -> "领取".equals(rowText(list, row, R.id.item_new_welfare_status_tv)));
        // Index 1 of the balance is the coupon count, which the reward raises by 50.
        int coupons = rule.server.balance(user.getUserID())[1];
        list.performItemClick(null, row, 0);
        // Once taken, the status is shown in a different view of the row.
        ServerRule.await(() -> "已领取".equals(rowText(list, row, R.id.item_new_welfare_status_no_open_tv)));
        assertEquals(coupons + 50, rule.server.balance(user.getUserID())[1]);
    }

    /**
     * With a null convert view, getView builds a fresh row from the adapter's current data.
     */
    private static String rowText(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }
}
