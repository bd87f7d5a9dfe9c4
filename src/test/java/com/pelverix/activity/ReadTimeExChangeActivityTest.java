package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.widget.Button;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.ServerRule;
import com.pelverix.model.ReadTimeItem;
import com.pelverix.model.User;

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
 * Reading time → vouchers: the screen shows the week's reading time (LoadReadTimeTask → U:GetWeekReadTimes);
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

        ReadTimeExChangeActivity activity = Robolectric.buildActivity(ReadTimeExChangeActivity.class).setup().visible().get();
        TextView readTime = (TextView) activity.findViewById(R.id.act_read_time_ex_read_time_num);
        TextView exchangeable = (TextView) activity.findViewById(R.id.act_read_time_ex_num);
        Button button = (Button) activity.findViewById(R.id.act_read_time_ex_button);
        ServerRule.await(() -> "本周阅读时长 60 分钟".contentEquals(readTime.getText()));
        assertEquals("当前可兑换 10 代金券", exchangeable.getText().toString());

        button.performClick();
        ServerRule.await(() -> "兑换成功!".equals(ShadowToast.getTextOfLatestToast()));
        ServerRule.await(() -> "当前可兑换 0 代金券".contentEquals(exchangeable.getText()));
        assertFalse(button.isEnabled());
        assertEquals("本周已兑换 10 代金券", ((TextView) activity.findViewById(R.id.act_read_time_ex_ed_num)).getText().toString());
        assertEquals(10, rule.server.balance(user.getUserID())[1]);
    }
}
