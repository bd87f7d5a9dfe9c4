package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.pelverix.R;
import com.pelverix.ServerRule;
import com.pelverix.model.User;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import api.UserApi;

/**
 * Personal recommendations: with nothing saved yet the screen opens the custom screen, where a category is picked
 * and saved (UserTagListTask → FindUserCategories, UserUpdateTask → SaveUserCategory); the screen then lists that
 * category's books (UserBooksTask → FindUserCategoryBooks).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class PersonalityRecommendListActivityTest {

    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void savedCategoryChoosesTheRecommendedBooks() throws Exception {
        User user = rule.tempUser();
        AccountManager.get(RuntimeEnvironment.getApplication()).addAccountExplicitly(
                new Account(user.getUserID(), RuntimeEnvironment.getApplication().getPackageName()), user.getLgaxy(), null);

        PersonalityRecommendListActivity list = Robolectric.buildActivity(PersonalityRecommendListActivity.class,
                PersonalityRecommendListActivity.newIntent(RuntimeEnvironment.getApplication())).setup().visible().get();
        Intent customIntent = shadowOf(list).getNextStartedActivityForResult().intent;
        PersonalityRecommendCustomActivity custom = Robolectric.buildActivity(PersonalityRecommendCustomActivity.class,
                customIntent).setup().visible().get();
        ServerRule.await(() -> ServerRule.findText(custom.getWindow().getDecorView(), "悬疑") != null);
        View cell = ServerRule.findText(custom.getWindow().getDecorView(), "悬疑");
        AdapterView<?> grid = (AdapterView<?>) findParentAdapterView(cell);
        int position = grid.getPositionForView(cell);
        grid.performItemClick(cell, position, grid.getItemIdAtPosition(position));
        custom.findViewById(R.id.act_pr_custom_save_tv).performClick();
        ServerRule.await(custom::isFinishing);
        assertEquals("保存成功!", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList("4"), new UserApi().getUserCategories(user.getUserID()));

        shadowOf(list).receiveResult(customIntent, Activity.RESULT_OK, null);
        ServerRule.await(() -> ServerRule.findText(list.getWindow().getDecorView(), "雾港谜案") != null);
        assertNotNull(ServerRule.findText(list.getWindow().getDecorView(), "夜航电台"));
    }

    private static View findParentAdapterView(View view) {
        View v = view;
        while (!(v instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        return v;
    }
}
