package com.pelverix.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.view.View;

import com.pelverix.R;
import com.pelverix.ServerRule;
import com.pelverix.activity.MainActivity;
import com.pelverix.service.SettingService;
import com.pelverix.util.AppPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Shelf sort: in edit mode (sort icon → 编辑书架) the top bar shows the sort in force (最近阅读), and a tap on it sorts
 * by the next one (书名排序).
 */
@RunWith(RobolectricTestRunner.class)
public class BookShelfSortLabelLayoutTest {

    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void editModeShowsTheSortAndATapSortsByTheNext() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        AppPreferences.setLastInstallVersionCode(SettingService.getVersionCode());
        rule.tempUser();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, MainActivity.createIntent(app)).setup().visible().get();
        main.findViewById(R.id.fg_book_shelf_sort_list).performClick();
        View menu = shadowOf(app).getLatestPopupWindow().getContentView();
        // Waits until the pop-up has been laid out, so the tap lands on a measured view.
        ServerRule.await(() -> menu.getWidth() > 0);
        ServerRule.tapText(menu, "编辑书架");

        View bar = main.findViewById(R.id.fg_book_shelf_top_layout_all);
        View normalBar = main.findViewById(R.id.fg_book_shelf_top_layout_normal);
        // once the bar's switch to edit mode has run its course
        ServerRule.await(() -> !normalBar.isShown() && ServerRule.findText(bar, "最近阅读") != null
                && ServerRule.findText(bar, "最近阅读").getWidth() > 0);
        ServerRule.tapText(bar, "最近阅读");
        // Read right after the tap without waiting, so the tap itself must store the new sort type
        // before the label changes.
        assertEquals(1, AppPreferences.getLastSortType());
        // The label then changes to the next sort's name.
        ServerRule.await(() -> ServerRule.findText(bar, "书名排序") != null);
    }
}
