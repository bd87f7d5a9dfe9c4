package com.pelverix.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.hw.activity.HwPayActivity;
import com.pelverix.R;
import com.pelverix.ServerRule;
import com.pelverix.model.User;
import com.pelverix.widget.RechargeActiveWidget;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Buy coins: the account screen's (user centre → 我的账户) recharge button opens the recharge screen, with the account's
 * balance and the server's amounts (LoadRecConfigTask → C:GetRechargeConfig); an amount leads to the pay screen, which orders it
 * (RechargeTask → CreateHuaWeiOrder), as it does an amount of its own list; an order stays unpaid while the pay service is absent; once the provider pays
 * it, the account screen's refresh (UserPartTask → U:GetBalance) shows the new balance.
 */
@RunWith(RobolectricTestRunner.class)
public class R1ActivityTest {

    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void anAmountCreatesAnUnpaidOrderAndTheBalanceGrowsOnlyOnceItIsPaid() throws Exception {
        User user = rule.tempUser();
        AccountManager.get(RuntimeEnvironment.getApplication()).addAccountExplicitly(
                new Account(user.getUserID(), RuntimeEnvironment.getApplication().getPackageName()), user.getLgaxy(), null);
        int[] before = rule.server.balance(user.getUserID());

        ActivityController<MyAccountActivity> account = Robolectric.buildActivity(MyAccountActivity.class,
                ServerRule.tapInUserCenter(ServerRule.openUserCenter(), "我的账户")).setup().visible();
        TextView gold = (TextView) account.get().findViewById(R.id.act_user_account_gold_tv);
        ServerRule.await(() -> String.valueOf(before[0]).contentEquals(gold.getText()));
        account.get().findViewById(R.id.act_user_account_gold_btn).performClick();
        Intent recharge = shadowOf(account.get()).getNextStartedActivity();
        assertEquals(R1Activity.class.getName(), recharge.getComponent().getClassName());

        R1Activity r1 = Robolectric.buildActivity(R1Activity.class, recharge).setup().visible().get();
        assertEquals("余额: " + gold.getText() + " 金币",
                ((TextView) r1.findViewById(R.id.act_r1_balance_tv)).getText().toString());
        ListView amounts = (ListView) r1.findViewById(R.id.act_r1_tiers_lv);
        ServerRule.await(() -> amounts.getAdapter() != null && amounts.getAdapter().getCount() == 2);
        assertEquals("30元 = 3000 金币", amounts.getAdapter().getItem(1));
        amounts.performItemClick(null, 1, 1);
        Intent pay = shadowOf(r1).getNextStartedActivity();
        assertEquals(HwPayActivity.class.getName(), pay.getComponent().getClassName());

        // the pay screen orders the amount chosen; its own list orders the amount tapped there
        HwPayActivity hw = Robolectric.buildActivity(HwPayActivity.class, pay).setup().visible().get();
        ServerRule.await(() -> rule.server.unpaidOrders(user.getUserID()).size() == 1);
        String chosen = rule.server.unpaidOrders(user.getUserID()).get(0);
        ServerRule.await(() -> "连接服务器失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        RecyclerView list = (RecyclerView) hw.findViewById(R.id.act_goldcoin_recharge_lv);
        ServerRule.await(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        ServerRule.await(() -> rule.server.unpaidOrders(user.getUserID()).size() == 2);
        assertArrayEquals(before, rule.server.balance(user.getUserID()));

        assertTrue(rule.server.markOrderPaid(chosen));
        account.pause().resume();
        ServerRule.await(() -> String.valueOf(before[0] + 3000).contentEquals(gold.getText()));
    }

    /**
     * Recharge discount: back on the pay screen takes the user's discount (RecDiscountTask →
     * W1:api/Order/TakeRechargeDiscount) and shows it; once that dialog is closed, the reloaded amounts
     * (C:GetRechargeConfig) carry the discount the server now keeps for the user, shown as a banner.
     */
    @Test
    public void backOnThePayScreenTakesTheDiscountAndShowsItAsABanner() throws Exception {
        rule.tempUser();
        com.pelverix.util.AppPreferences.setDiscountDialogShown(false);
        HwPayActivity hw = Robolectric.buildActivity(HwPayActivity.class).setup().visible().get();
        hw.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog[] shown = new AlertDialog[1];
        ServerRule.await(() -> (shown[0] = ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing()
                && ServerRule.findText(d.getWindow().getDecorView(), "充值优惠") != null).map(d -> (AlertDialog) d)
                .findFirst().orElse(null)) != null);
        TextView message = (TextView) shown[0].findViewById(android.R.id.message);
        assertTrue(message.getText().toString().startsWith("现在充值可享 8 折优惠"));
        shown[0].getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ViewGroup root = (ViewGroup) hw.findViewById(R.id.act_r2_root);
        ServerRule.await(() -> root.getChildAt(0) instanceof RechargeActiveWidget);
        assertTrue(ServerRule.findText(root.getChildAt(0), "充值享8折") != null);
    }
}
