package com.pelverix.activity;

import static org.junit.Assert.assertTrue;


import com.pelverix.ServerRule;
import com.pelverix.util.AppPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Preference recommendations: the list for the reader's last sent preference (BookInfoListTask →
 * C:GetNewRecommondBooks) shows that preference's books (女生: the female channel's) and no others.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class RecommendBookListActivityTest {

    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void listShowsTheBooksOfThePreference() throws Exception {
        rule.tempUser();
        // The preference is stored before the screen is built, so the list the screen asks for on
        // setup is for this tag.
        AppPreferences.setHobbyLastSendTagId(2);
        RecommendBookListActivity screen = Robolectric.buildActivity(RecommendBookListActivity.class,
                RecommendBookListActivity.newIntent(RuntimeEnvironment.getApplication())).setup().visible().get();
        StringBuilder texts = new StringBuilder();
        ServerRule.await(() -> {
            // Cleared on each poll so text gathered in an earlier pass cannot satisfy the check.
            texts.setLength(0);
            ServerRule.collectTexts(screen.getWindow().getDecorView(), texts);
            return texts.indexOf("晚风与你") >= 0 && texts.indexOf("纸鸢少女") >= 0;
        });
        // Checked only after both wanted titles have shown, so the other book's absence does not
        // just mean the list has not loaded.
        assertTrue(texts.toString(), texts.indexOf("都市修真录") < 0);
    }
}
