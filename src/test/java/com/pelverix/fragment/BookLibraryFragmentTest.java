package com.pelverix.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TabWidget;

import com.pelverix.R;
import com.pelverix.ServerRule;
import com.pelverix.activity.BookDetailsActivity;
import com.pelverix.activity.ClassifyDetailsActivity;
import com.pelverix.activity.MainActivity;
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
 * Library (书库 tab): the server's categories are listed by channel, and a tapped category opens its books, which its
 * filters narrow; a book row opens its detail.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class BookLibraryFragmentTest {

    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void tappedCategoryListsItsBooks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        AppPreferences.setLastInstallVersionCode(SettingService.getVersionCode());
        rule.tempUser();
        AppPreferences.setHobbyLastSendTagId(2); // the female channel comes first

        MainActivity main = Robolectric.buildActivity(MainActivity.class, MainActivity.createIntent(app))
                .setup().visible().get();
        View tab = ServerRule.findText(main.findViewById(android.R.id.tabs), "书库");
        // Climbs from the label to the direct child of TabWidget, which is the tab view that is
        // clicked.
        while (!(tab.getParent() instanceof TabWidget)) {
            tab = (View) tab.getParent();
        }
        tab.performClick();
        View[] category = new View[1];
        ServerRule.await(() -> (category[0] = ServerRule.findText(main.getWindow().getDecorView(), "言情")) != null);
        View item = category[0];
        // Climbs from the category text to the row root with id rootview, which is the view that
        // is clicked.
        while (item.getId() != R.id.rootview) {
            item = (View) item.getParent();
        }
        item.performClick();
        // The started intent is only recorded, so the details screen is built from it by hand.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ClassifyDetailsActivity.class.getName(), next.getComponent().getClassName());

        ClassifyDetailsActivity details = Robolectric.buildActivity(ClassifyDetailsActivity.class, next).setup().visible().get();
        View list = details.findViewById(R.id.act_base_classify_recycler_view);
        // Both books must show before the filter is used, so their later disappearance comes from
        // the filter.
        ServerRule.await(() -> ServerRule.findText(list, "晚风与你") != null && ServerRule.findText(list, "纸鸢少女") != null);

        // the "免费" filter (BookRechargeType) leaves the category's free book only
        ServerRule.findText(list, "免费").performClick();
        ServerRule.await(() -> ServerRule.findText(list, "晚风与你") == null);
        assertNotNull(ServerRule.findText(list, "纸鸢少女"));

        // a book row opens its detail
        View row = ServerRule.findText(list, "纸鸢少女");
        // Climbs to the list's direct child, which is the whole book row.
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        row.performClick();
        Intent detail = shadowOf(details).getNextStartedActivity();
        assertEquals(BookDetailsActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen receives the tapped book's title in the "bookTitle" extra.
        assertEquals("纸鸢少女", detail.getStringExtra("bookTitle"));

        // "付费" has no book here: the list empties under the empty text
        ServerRule.findText(list, "付费").performClick();
        // Waits for the free book to leave before checking the empty text.
        ServerRule.await(() -> ServerRule.findText(list, "纸鸢少女") == null);
        assertNotNull(ServerRule.findText(list, "该分类下没有书籍哟，换个标签试试吧"));
    }
}
