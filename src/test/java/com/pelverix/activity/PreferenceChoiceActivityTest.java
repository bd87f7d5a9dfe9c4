package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.core.sdk.core.Location;
import com.pelverix.R;
import com.pelverix.ServerRule;
import com.pelverix.model.User;
import com.pelverix.util.AppPreferences;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * First-run preferences: the choice screen after the guide shows the server's books of each preference
 * (HobbyItemListTask → C2:api/Book/GetRecommendBooks), and saving the chosen one sends it (W:UpdatePerfID).
 */
@RunWith(RobolectricTestRunner.class)
public class PreferenceChoiceActivityTest {

    @Rule
    public ServerRule rule = new ServerRule();

    /** Saving the first-run choice marks this version as set up; the next test starts fresh. */
    @After
    public void forgetTheSetUpVersion() {
        // With the version code at 0, the next test sees a first run again.
        AppPreferences.setLastInstallVersionCode(0);
    }

    @Test
    public void firstRunChoiceShowsTheServersBooksAndSavesThePickedPreference() throws Exception {
        User user = rule.tempUser();
        Intent intent = PreferenceChoiceActivity.createIntent(RuntimeEnvironment.getApplication(),
                new Location(GuideActivity2.class.getName()));
        // This marks the guide as where the screen was opened from, as the guide itself does.
        intent.putExtra("where_are_you_from", GuideActivity2.class.getName());
        PreferenceChoiceActivity choice = Robolectric.buildActivity(PreferenceChoiceActivity.class, intent)
                .setup().visible().get();
        ViewGroup list = (ViewGroup) choice.findViewById(R.id.act_pf_choice_list_view);

        // female books (言情) on the preselected first card, male ones on the second
        ServerRule.await(() -> cardWith(list, "晚风与你") != null && cardWith(list, "星河剑歌") != null);
        // The first card also lists this book.
        assertTrue(texts(cardWith(list, "晚风与你")).contains("纸鸢少女"));

        // Picking the second card should save preference 1, as the assertion below checks.
        cardWith(list, "星河剑歌").performClick();
        choice.findViewById(R.id.act_pf_choice_btn_bobby_select_ok_tv).performClick();
        ServerRule.await(choice::isFinishing);
        assertEquals(1, rule.server.perfId(user.getUserID()));
    }

    /** The list's card that shows the text. */
    private static View cardWith(ViewGroup list, String text) {
        // Returns null until the server's books are bound, so callers poll it.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * All TextView texts under the view, depth first, each followed by '|'. For example, a card
     * with the texts "A" and "B" gives "A|B|". contains() also matches part of a longer text.
     */
    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
