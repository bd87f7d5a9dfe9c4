package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.ServerRule;
import com.pelverix.base.SupperActivity;
import com.pelverix.fragment.BookCityFragment;
import com.pelverix.model.User;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


/**
 * Newcomer welfare (job 47), from the main screen's entrance: the screen lists the welfares from the server (api/Welfare/GetWelfareConfigs);
 * the new user's gift row is taken once (api/User/TakeFirstGift) and then shows as taken.
 */
@RunWith(RobolectricTestRunner.class)
public class NewcomerWelfareActivityTest {

    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void theNewcomerGiftIsTakenOnceAndThenShowsTaken() throws Exception {
        User temp = rule.namedUser("newcomer1", "pw1");

        // from the main screen's 新人福利 entrance on 精选, which hands on the tab's channel
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        main.selectTab(main.getTabIndex(BookCityFragment.class));
        main.findViewById(R.id.act_tabhost_new_user_entrance_tv).performClick();
        // The main screen can start other screens first, so intents are skipped until the welfare
        // screen's.
        Intent welfare = shadowOf(main).getNextStartedActivity();
        while (!NewcomerWelfareActivity.class.getName().equals(welfare.getComponent().getClassName())) {
            welfare = shadowOf(main).getNextStartedActivity();
        }
        // The entrance passes the tab's channel on in the URL params.
        assertTrue(welfare.getStringExtra(SupperActivity.KEY_FROM_URL_PARAMS).contains("channel"));
        NewcomerWelfareActivity activity = Robolectric.buildActivity(NewcomerWelfareActivity.class, welfare).setup().visible().get();
        ListView list = (ListView) activity.findViewById(R.id.act_welfare_list);
        // The gift row is the first row after the header views.
        int gift = list.getHeaderViewsCount();
        // Rows past the headers appear only once the server's welfare list has loaded.
        ServerRule.await(() -> list.getAdapter().getCount() > gift);
        assertEquals("新手礼包", rowText(list, gift, R.id.item_new_welfare_name_tv));
        assertEquals("领取", rowText(list, gift, R.id.item_new_welfare_status_tv));

        list.performItemClick(null, gift, 0);
        // Once taken, the status shows in the not-open view rather than the status view.
        ServerRule.await(() -> "已领取".equals(rowText(list, gift, R.id.item_new_welfare_status_no_open_tv)));
        // The first take gives 50.
        assertEquals(50, rule.server.balance(temp.getUserID())[1]);
        list.performItemClick(null, gift, 0);
        ServerRule.await(() -> true);
        // A second tap on the taken row leaves the balance at 50.
        assertEquals(50, rule.server.balance(temp.getUserID())[1]);
    }

    /**
     * Builds the row anew on each call, so the current adapter data is read.
     */
    private static String rowText(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }
}
