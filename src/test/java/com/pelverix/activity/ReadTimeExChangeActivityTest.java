package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.ServerRule;
import com.pelverix.model.ReadTimeItem;
import com.pelverix.model.User;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import api.BookApi;

/**
 * Reading time → vouchers: opened from the sign screen's 时长兑换 row, the screen shows the week's reading time (LoadReadTimeTask → U:GetWeekReadTimes);
 * its button exchanges a full hour (FlagQueryTask2 → W:TimeExchangeCoupon) for vouchers on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadTimeExChangeActivityTest {

    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void anHourOfReadingIsExchangedForVouchers() throws Exception {
        User user = rule.tempUser();
        AccountManager.get(RuntimeEnvironment.getApplication()).addAccountExplicitly(
                new Account(user.getUserID(), RuntimeEnvironment.getApplication().getPackageName()), user.getLgaxy(), null);
        // what the reader reports for an hour of reading (ReadLog → W:AddReadTime)
        new BookApi().addReadTime("m1", Collections.singletonList(new ReadTimeItem("6f1c2d3e-0000-4000-8000-000000001001", 3600, "2026-01-01 10:00:00")));

        // the sign screen's task row 时长兑换 opens the screen
        SignDetailActivity sign = Robolectric.buildActivity(SignDetailActivity.class).setup().visible().get();
        RecyclerView list = (RecyclerView) ((PtrFrameLayout) sign.findViewById(R.id.act_sign_detail_ptr)).getContentView();
        // The RecyclerView only binds rows near the screen, so it scrolls 100px per poll until
        // 时长兑换 is bound.
        ServerRule.await(() -> {
            list.scrollBy(0, 100);
            return ServerRule.findText(list, "时长兑换") != null;
        });
        View row = ServerRule.findText(list, "时长兑换");
        // The click listener sits on the row, the RecyclerView's direct child, not on the text.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        ReadTimeExChangeActivity activity = Robolectric.buildActivity(ReadTimeExChangeActivity.class,
                shadowOf(sign).getNextStartedActivity()).setup().visible().get();
        TextView readTime = (TextView) activity.findViewById(R.id.act_read_time_ex_read_time_num);
        TextView exchangeable = (TextView) activity.findViewById(R.id.act_read_time_ex_num);
        Button button = (Button) activity.findViewById(R.id.act_read_time_ex_button);
        ServerRule.await(() -> "本周阅读时长 60 分钟".contentEquals(readTime.getText()));
        assertEquals("当前可兑换 10 代金券", exchangeable.getText().toString());

        button.performClick();
        ServerRule.await(() -> "兑换成功!".equals(ShadowToast.getTextOfLatestToast()));
        ServerRule.await(() -> "当前可兑换 0 代金券".contentEquals(exchangeable.getText()));
        // The button is disabled once nothing is left to exchange.
        assertFalse(button.isEnabled());
        assertEquals("本周已兑换 10 代金券", ((TextView) activity.findViewById(R.id.act_read_time_ex_ed_num)).getText().toString());
        // Index 1 is the voucher balance, which goes from 0 to 10.
        assertEquals(10, rule.server.balance(user.getUserID())[1]);
    }
}
