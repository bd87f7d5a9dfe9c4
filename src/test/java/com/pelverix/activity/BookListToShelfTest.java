package com.pelverix.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabWidget;

import com.pelverix.R;
import com.pelverix.ServerRule;
import com.pelverix.service.SettingService;
import com.pelverix.util.AppPreferences;
import com.pelverix.widget.ShelfTextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A book list onto the shelf: 发现 → 深夜适合读的书 → 加入书架 (AddBookGroupTask) makes the shelf group 深夜适合读的书,
 * which opens with both of the list's books.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class BookListToShelfTest {

    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void allOfAListsBooksGoIntoItsShelfGroup() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The grant is made before MainActivity is built, so it is already in place when the
        // activity's start runs.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Stores the running version code as the last installed one, and must happen before
        // MainActivity is built.
        AppPreferences.setLastInstallVersionCode(SettingService.getVersionCode());
        rule.tempUser();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, MainActivity.createIntent(app)).setup().visible().get();
        tab(main, "发现").performClick();
        View list = main.findViewById(R.id.frag_search_list_view);
        View[] card = new View[1];
        // The card is held in a one-element array because a lambda can only capture effectively
        // final locals; each poll both searches and stores.
        ServerRule.await(() -> (card[0] = ServerRule.findText(list, "深夜适合读的书")) != null);
        // The match is the title text; parents are climbed until one has a click listener, the
        // card itself. This assumes some ancestor has one.
        while (!card[0].hasOnClickListeners()) {
            card[0] = (View) card[0].getParent();
        }
        // Robolectric does not launch started activities, so the detail screen is built here from
        // the intent the card click produces.
        SpecialBookDetailsActivity detail = Robolectric.buildActivity(SpecialBookDetailsActivity.class,
                ServerRule.started(card[0]::performClick)).setup().visible().get();
        View add = detail.findViewById(R.id.act_special_book_detail_bottom_adding);
        ServerRule.await(add::isEnabled);
        add.performClick();
        ServerRule.await(() -> "已加入书架".contentEquals(((android.widget.TextView) detail.findViewById(R.id.act_special_book_detail_add_text)).getText()));
        detail.finish();

        tab(main, "书架").performClick();
        View shelf = main.findViewById(R.id.fg_book_shelf_frame_layout);
        View[] group = new View[1];
        // shelfText matches by prefix, so a group row whose title carries more after the list name
        // still counts.
        ServerRule.await(() -> (group[0] = shelfText(shelf, "深夜适合读的书")) != null);
        while (!group[0].hasOnClickListeners()) {
            group[0] = (View) group[0].getParent();
        }
        group[0].performClick();
        // The group opens inside the same shelf frame, so both books' titles are looked for under
        // it.
        ServerRule.await(() -> shelfText(shelf, "城南旧事簿") != null);
        assertTrue(shelfText(shelf, "雾港谜案") != null);
    }

    private static View tab(MainActivity main, String name) {
        View tab = ServerRule.findText(main.findViewById(android.R.id.tabs), name);
        // Climbs to the direct child of the TabWidget, the view whose click switches the tab.
        while (!(tab.getParent() instanceof TabWidget)) {
            tab = (View) tab.getParent();
        }
        return tab;
    }

    /** The shelf row title (drawn by ShelfTextView) under view that starts with the text, or null. */
    private static View shelfText(View view, String text) {
        // String.valueOf turns a null text into "null" instead of throwing.
        if (view instanceof ShelfTextView && String.valueOf(((ShelfTextView) view).getText()).startsWith(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shelfText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
