package com.pelverix.activity;

import static org.junit.Assert.assertEquals;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.ServerRule;
import com.pelverix.model.User;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import api.UserApi;

/**
 * Gold beans: with a JWT for the user (C:GetTokenForUID), the user centre and the gold bean screen it opens show
 * the beans a welfare reward gave (GoldBeanInfoTask → C3:api/Bean/GetBean), and the screen lists the record
 * (BalanceListTask → C3:api/User/GetBalance).
 */
@RunWith(RobolectricTestRunner.class)
public class MyGoldBeansActivityTest {

    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void showsTheBeansOfAWelfareRewardAndItsRecord() throws Exception {
        User user = rule.tempUser();
        // The account is named by the user id, typed by the package name and holds getLgaxy as
        // password; it is added before any screen opens.
        AccountManager.get(RuntimeEnvironment.getApplication()).addAccountExplicitly(
                new Account(user.getUserID(), RuntimeEnvironment.getApplication().getPackageName()), user.getLgaxy(), null);
        // what sharing the income earns (WelfareRewardTask, source 1)
        assertEquals(3, new UserApi().getWelfareReward(1).getBean());

        MyGoldBeansActivity activity = Robolectric.buildActivity(MyGoldBeansActivity.class,
                ServerRule.tapInUserCenter(ServerRule.openUserCenter(), "我的金豆（3）")).setup().visible().get();
        // Both counts are set by the screen's task, so the test waits on the current count before
        // reading the total.
        ServerRule.await(() -> "当前\n3[icon]".contentEquals(activity.currentCountView.getText()));
        assertEquals("累计获得\n3[icon]", activity.grandTotalView.getText().toString());
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.act_my_gold_beans_rcv);
        ServerRule.await(() -> activity.adapter.getItemCount() == 1);
        list.scrollToPosition(1);
        ServerRule.await(() -> list.findViewHolderForAdapterPosition(1) != null);
        TextView count = (TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_my_gold_beans_count_detail);
        // The record shows the reward as a gain of 3.
        assertEquals("+3", count.getText().toString());
    }
}
