package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelverix.R;
import com.pelverix.ServerRule;
import com.pelverix.model.User;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import cn.iwgang.familiarrecyclerview.FamiliarRecyclerView;

/**
 * Tipping the author: a gift tapped on the tip screen (CoinSyncTask → W:Reward) costs its coins on the server, the
 * screen's totals count the tipper, and the tip records screen (AwardRecordTask → C:GetBookAwardList) lists the gift.
 */
@RunWith(RobolectricTestRunner.class)
public class BookReadingRewardActivityTest {

    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void tippingAGiftCostsItsCoinsAndShowsInTheTipRecords() throws Exception {
        User user = rule.tempUser();
        // The tip is charged to this account, so it is registered as the app's own account type
        // before the screen opens.
        AccountManager.get(RuntimeEnvironment.getApplication()).addAccountExplicitly(
                new Account(user.getUserID(), RuntimeEnvironment.getApplication().getPackageName()), user.getLgaxy(), null);
        // Element 0 of the balance is the coin count; it is read before the tip so the drop can be
        // checked.
        int coins = rule.server.balance(user.getUserID())[0];

        Intent intent = BookReadingRewardActivity.createIntent(RuntimeEnvironment.getApplication(), "6f1c2d3e-0000-4000-8000-000000001001", null, "书", null);
        BookReadingRewardActivity activity = Robolectric.buildActivity(BookReadingRewardActivity.class, intent).setup().get();
        FamiliarRecyclerView gifts = (FamiliarRecyclerView) activity.findViewById(R.id.act_br_reward_list);
        // Header views shift adapter positions, so the first gift sits at getHeaderViewsCount();
        // this waits until that row is bound.
        ServerRule.await(() -> gifts.findViewHolderForAdapterPosition(gifts.getHeaderViewsCount()) != null);

        RecyclerView.ViewHolder first = gifts.findViewHolderForAdapterPosition(gifts.getHeaderViewsCount());
        first.itemView.performClick();
        TextView tippers = (TextView) activity.findViewById(R.id.header_br_reward_total_user_tv);
        // The tipper count turning to 1 shows the server has taken the tip, so the balance read
        // below is the charged one.
        ServerRule.await(() -> "等1人打赏".contentEquals(tippers.getText()));
        // The first catalogue gift is the first row tapped; with 100 coins and a coinNum of 10,
        // the balance must become 90.
        JsonObject gift = JsonParser.parseString(new String(Files.readAllBytes(new File("stubs/server/catalog.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("gifts").get(0).getAsJsonObject();
        assertEquals(coins - gift.get("coinNum").getAsInt(), rule.server.balance(user.getUserID())[0]);

        // the tippers' row: the tap lands on the row that holds the "等1人打赏" words
        View row = tippers;
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        Intent records = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookReadingRewardRecordActivity.class.getName(), records.getComponent().getClassName());
        BookReadingRewardRecordActivity recordScreen = Robolectric.buildActivity(BookReadingRewardRecordActivity.class, records)
                .setup().get();
        LinearLayout giftLayout = (LinearLayout) recordScreen.findViewById(R.id.header_br_award_gift_layout);
        // The record screen loads its gifts after setup, so wait for at least one before reading
        // it.
        ServerRule.await(() -> giftLayout.getChildCount() > 0);
        TextView name = (TextView) giftLayout.getChildAt(0).findViewById(R.id.item_award_gift_name);
        assertEquals(gift.get("name").getAsString(), name.getText().toString());
    }
}
