package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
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
import org.robolectric.shadows.ShadowDialog;

/**
 * Wallet, redeem code: a code typed in the exchange centre (ExchangeAwardTask → W:Exchange) shows the vouchers it
 * gave, and the vouchers screen (VouchersTask → /User/FindCouponList) then lists them.
 */
@RunWith(RobolectricTestRunner.class)
public class UserExchangeCenterActivityTest {

    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void aRedeemedCodeShowsItsVouchersInTheVoucherList() throws Exception {
        User user = rule.tempUser();
        AccountManager.get(RuntimeEnvironment.getApplication()).addAccountExplicitly(
                new Account(user.getUserID(), RuntimeEnvironment.getApplication().getPackageName()), user.getLgaxy(), null);

        UserExchangeCenterActivity center = Robolectric.buildActivity(UserExchangeCenterActivity.class).setup().visible().get();
        EditText code = (EditText) center.findViewById(R.id.act_exchange_center_code_edi);
        code.setText("WELCOME0010");
        // A code one character shorter than the real one leaves the exchange button disabled.
        assertFalse(center.findViewById(R.id.act_exchange_center_exchange_btn).isEnabled());
        code.setText("WELCOME00100");
        center.findViewById(R.id.act_exchange_center_exchange_btn).performClick();
        // This waits for a dialog that holds the coupon count, because another dialog may be the
        // latest one first.
        ServerRule.await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_exchange_include_coupon_num) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("100", ((TextView) dialog.findViewById(R.id.dialog_exchange_include_coupon_num)).getText().toString());
        // After a successful exchange the code field is cleared.
        assertEquals("", code.getText().toString());
        // Index 1 of the server balance holds the vouchers.
        assertEquals(100, rule.server.balance(user.getUserID())[1]);

        MyVouchersActivity vouchers = Robolectric.buildActivity(MyVouchersActivity.class).setup().visible().get();
        ListView list = (ListView) vouchers.findViewById(R.id.act_vouchers_list);
        TextView count = (TextView) vouchers.findViewById(R.id.tv_vouchers_list_header_num);
        ServerRule.await(() -> "可用代金券: 100".contentEquals(count.getText()));
        // Exactly one voucher row sits between the headers and the footers.
        assertEquals(list.getHeaderViewsCount() + 1 + list.getFooterViewsCount(), list.getCount());
    }
}
