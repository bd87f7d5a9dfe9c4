package com.pelverix.activity;

import com.pelverix.ServerRule;

import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Featured page of one reading preference (BookHotFragment, JXModelTask → C:GetJingXuanTagInfo): its cards with their books.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class HotActivityTest {

    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void hobbyPageListsItsCardsBooks() throws Exception {
        rule.tempUser();
        // The preference id and title are passed in the intent.
        HotActivity hot = Robolectric.buildActivity(HotActivity.class,
                HotActivity.createIntent(RuntimeEnvironment.getApplication(), 1, "男频")).setup().visible().get();
        View content = hot.getWindow().getDecorView();
        // Both a card's title and one of its books must show, so the cards and their book lists
        // have loaded.
        ServerRule.await(() -> ServerRule.findText(content, "男生热推") != null && ServerRule.findText(content, "星河剑歌") != null);
    }
}
