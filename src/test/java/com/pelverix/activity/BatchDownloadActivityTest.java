package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.ExpandableListView;

import com.core.sdk.utils.IOUtil;
import com.pelverix.R;
import com.pelverix.ServerRule;
import com.pelverix.model.User;
import com.pelverix.util.PathUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import api.BookApi;

/**
 * Buy chapters in a batch: the batch screen opened at a paid chapter, 全选 and the buy button → ChapterBuyTask →
 * /User/PurchaseChapter for the paid chapters at once.
 */
@RunWith(RobolectricTestRunner.class)
public class BatchDownloadActivityTest {

    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void selectingAllBuysThePaidChaptersTogether() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // nothing of the book bought or cached yet: the app keeps both for the process (memory, files dir)
        BookReadingActivityNew.clearBuyHistory();
        // Removes any cached chapters of the book, so the batch screen sees them as not yet
        // downloaded.
        IOUtil.delete(PathUtil.getOnlineBookDir("6f1c2d3e-0000-4000-8000-000000001001"));
        User user = rule.tempUser();
        // Stores the account under the user's id so the app's later sign-in finds this same user.
        AccountManager.get(app).addAccountExplicitly(new Account(user.getUserID(), app.getPackageName()), user.getLgaxy(), null);
        // a recharge of 10 coins, seen by the app at its next sign-in: 60 coins, the price of the two paid chapters
        rule.server.addCoins(user.getUserID(), 10);
        // This second sign-in is the one that picks up the recharge. Without it the app keeps the
        // balance from before the 10 coins.
        rule.tempUser();

        BatchDownloadActivity activity = Robolectric.buildActivity(BatchDownloadActivity.class,
                BatchDownloadActivity.createIdIntent(app, new BookApi().getBookDetail("6f1c2d3e-0000-4000-8000-000000001001", null).getBook(), "100103"))
                .setup().visible().get();
        ExpandableListView chapters = activity.findViewById(R.id.act_batch_download_expand_lv);
        // The chapter groups load asynchronously. Tapping 全选 before any group exists would select
        // nothing.
        ServerRule.await(() -> chapters.getExpandableListAdapter().getGroupCount() > 0);
        ServerRule.findText(activity.getWindow().getDecorView(), "全选").performClick();
        activity.findViewById(R.id.act_signle_buy_buy_btn).performClick();
        // The screen finishes after the purchase completes. Waiting for that means the server call
        // and the toast are done.
        ServerRule.await(activity::isFinishing);

        // The balance is zero, so all 60 coins went on the two paid chapters in one purchase.
        assertEquals(0, rule.server.balance(user.getUserID())[0]);
        assertEquals("购买成功!", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertNotNull(shadowOf(activity).getResultIntent());
    }
}
