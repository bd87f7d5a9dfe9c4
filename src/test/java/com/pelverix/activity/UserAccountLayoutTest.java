package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.widget.EditText;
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
import org.robolectric.android.controller.ActivityController;

/**
 * Redeem code and vouchers from 我的账户: its 激活兑换码 row opens the exchange centre, a redeemed WELCOME00100 shows as
 * 100 代金券 on the account screen, and the 代金券 row opens the voucher list.
 */
@RunWith(RobolectricTestRunner.class)
public class UserAccountLayoutTest {

    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void theExchangeRowRedeemsACodeAndTheVoucherRowListsTheVouchers() throws Exception {
        User user = rule.tempUser();
        AccountManager.get(RuntimeEnvironment.getApplication()).addAccountExplicitly(
                new Account(user.getUserID(), RuntimeEnvironment.getApplication().getPackageName()), user.getLgaxy(), null);
        ActivityController<MyAccountActivity> account = Robolectric.buildActivity(MyAccountActivity.class,
                ServerRule.tapInUserCenter(ServerRule.openUserCenter(), "我的账户")).setup().visible();
        TextView vouchers = (TextView) account.get().findViewById(R.id.act_user_account_vouchers_tv);
        // Waiting for "0" first means the later "100" can only come from the redeemed code, not
        // from a balance still loading.
        ServerRule.await(() -> "0".contentEquals(vouchers.getText()));

        Intent exchange = ServerRule.started(() -> ServerRule.tapText(account.get().getWindow().getDecorView(), "激活兑换码"));
        assertEquals(UserExchangeCenterActivity.class.getName(), exchange.getComponent().getClassName());
        UserExchangeCenterActivity center = Robolectric.buildActivity(UserExchangeCenterActivity.class, exchange).setup().visible().get();
        ((EditText) center.findViewById(R.id.act_exchange_center_code_edi)).setText("WELCOME00100");
        center.findViewById(R.id.act_exchange_center_exchange_btn).performClick();
        // Index 1 of the server balance holds the vouchers. The screen is refreshed only after the
        // server has them, or it could reload 0 again.
        ServerRule.await(() -> rule.server.balance(user.getUserID())[1] == 100);

        // This test relies on the pause and resume cycle to make the screen show the new balance.
        account.pause().resume();
        ServerRule.await(() -> "100".contentEquals(vouchers.getText()));
        ServerRule.tapText(account.get().getWindow().getDecorView(), "代金券");
        // Only the 代金券 tap is checked here, through the next intent the account activity started.
        assertEquals(MyVouchersActivity.class.getName(), shadowOf(account.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
