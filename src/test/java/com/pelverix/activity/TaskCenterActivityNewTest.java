package com.pelverix.activity;

import static org.junit.Assert.assertEquals;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.widget.ListView;

import com.core.sdk.ui.adapter.AdapterItem;
import com.pelverix.R;
import com.pelverix.ServerRule;
import com.pelverix.model.TaskCenterItem;
import com.pelverix.model.User;
import com.pelverix.util.AppPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Task centre (job 46): a finished task (the phone is bound) is reported from its row (User/TaskSuccess) and its
 * coupons are added.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskCenterActivityNewTest {

    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void tappingTheFinishedBindTaskAddsItsCoupons() throws Exception {
        User user = rule.tempUser();
        AccountManager.get(RuntimeEnvironment.getApplication()).addAccountExplicitly(
                new Account(user.getUserID(), RuntimeEnvironment.getApplication().getPackageName()), user.getLgaxy(), null);
        // A bound phone is what makes the bind task finished, and it is set before the user is
        // stored so the stored user has it.
        user.setTel("13800138000");
        AppPreferences.setUser(user);
        TaskCenterActivityNew activity = Robolectric.buildActivity(TaskCenterActivityNew.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.act_tc_new_list);
        int bind = -1;
        // Rows wrap their task in AdapterItem; rows that do not are skipped.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            Object task = item instanceof AdapterItem ? ((AdapterItem) item).getData() : null;
            if (task instanceof TaskCenterItem && ((TaskCenterItem) task).getItemType() == TaskCenterItem.TCItem_Type.bind) {
                bind = i;
            }
        }
        // The click passes no view, so only the position is used. bind stays -1 if no bind row is
        // listed.
        list.performItemClick(null, bind, 0);
        ServerRule.await(() -> "领取成功,代金券+5".equals(ShadowToast.getTextOfLatestToast()));
        // The temp user starts with no coupons, so 5 is exactly the task's reward.
        assertEquals(5, rule.server.balance(user.getUserID())[1]);
    }
}
