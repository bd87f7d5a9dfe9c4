package com.pelverix.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TabWidget;

import com.pelverix.R;
import com.pelverix.ServerRule;
import com.pelverix.activity.MainActivity;
import com.pelverix.activity.WebViewActivity;
import com.pelverix.service.SettingService;
import com.pelverix.util.AppPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Discover (发现 tab, LoadSearchFragmentConfigTask → C1:api/Found/GetRichConfigInfo): the server's entries and book-list
 * cards are shown, and an H5 entry opens the web screen on the server's page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class BookSearchFragmentNewTest {

    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void discoverShowsEntriesAndAnH5EntryOpensItsPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        AppPreferences.setLastInstallVersionCode(SettingService.getVersionCode());
        rule.tempUser();

        MainActivity main = Robolectric.buildActivity(MainActivity.class, MainActivity.createIntent(app))
                .setup().visible().get();
        View tab = ServerRule.findText(main.findViewById(android.R.id.tabs), "发现");
        // Climbs from the label to the direct child of TabWidget, which is the tab view that is
        // clicked.
        while (!(tab.getParent() instanceof TabWidget)) {
            tab = (View) tab.getParent();
        }
        tab.performClick();
        View list = main.findViewById(R.id.frag_search_list_view);
        View[] entry = new View[1];
        // Entries and book-list cards arrive from the server, so the poll waits until an entry and
        // a card title both show.
        ServerRule.await(() -> (entry[0] = ServerRule.findText(list, "读书活动")) != null && ServerRule.findText(list, "深夜适合读的书") != null);
        assertTrue(ServerRule.findText(list, "排行榜") != null);

        entry[0].performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        // isAssignableFrom lets WebViewActivity or any subclass of it pass.
        assertTrue(next.getComponent().getClassName(), WebViewActivity.class.isAssignableFrom(Class.forName(next.getComponent().getClassName())));
        // The H5 entry's page comes from the server, so its URL starts with the test server's
        // address.
        assertEquals(rule.server.getUrl() + "/h5/activity.html", next.getStringExtra("url"));
    }
}
