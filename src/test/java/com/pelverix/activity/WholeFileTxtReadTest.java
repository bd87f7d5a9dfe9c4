package com.pelverix.activity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TabWidget;

import com.pelverix.R;
import com.pelverix.ServerRule;
import com.pelverix.core.ReaderStyle;
import com.pelverix.core.wdiget.SimpleReaderView;
import com.pelverix.db.ReaderStyleDao;
import com.pelverix.service.SettingService;
import com.pelverix.util.AppPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import roboguice.RoboGuice;

/**
 * Whole-file TXT: 书库 → 都市 → 山居笔记 → 阅读 downloads the book's .yltxt and the reader's page shows its words.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class WholeFileTxtReadTest {

    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void aDownloadedTxtBookIsReadInWords() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front, so no permission request stands in the way of the walk through the
        // screens.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        AppPreferences.setLastInstallVersionCode(SettingService.getVersionCode());
        rule.tempUser();
        ReaderStyleDao styleDao = RoboGuice.getInjector(app).getInstance(ReaderStyleDao.class);
        ReaderStyle style = styleDao.getReaderStyle();
        style.setSimpleFlipEffect(4); // the sideways slide: the 3D curl has no renderer here
        styleDao.saveReaderStyle(style);
        // The reader is given the same style as the stored one, so both carry the slide effect.
        BookReadingActivityNew.setReaderStyle(style);

        MainActivity main = Robolectric.buildActivity(MainActivity.class, MainActivity.createIntent(app)).setup().visible().get();
        View tab = ServerRule.findText(main.findViewById(android.R.id.tabs), "书库");
        // The tab takes its click on the indicator that is a direct child of the TabWidget, not on
        // the label found by its text.
        while (!(tab.getParent() instanceof TabWidget)) {
            tab = (View) tab.getParent();
        }
        tab.performClick();
        // A one-element array lets the lambda hand back the found view, since a lambda may only
        // capture effectively final locals.
        View[] category = new View[1];
        ServerRule.await(() -> (category[0] = ServerRule.findText(main.getWindow().getDecorView(), "都市")) != null);
        View item = category[0];
        // The category takes its tap on its row, the ancestor with id rootview.
        while (item.getId() != R.id.rootview) {
            item = (View) item.getParent();
        }
        Intent classify = ServerRule.started(item::performClick);
        ClassifyDetailsActivity details = Robolectric.buildActivity(ClassifyDetailsActivity.class, classify).setup().visible().get();
        View list = details.findViewById(R.id.act_base_classify_recycler_view);
        ServerRule.await(() -> ServerRule.findText(list, "山居笔记") != null);
        View row = ServerRule.findText(list, "山居笔记");
        // The book's row is the list's direct child that holds the title.
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        View bookRow = row;
        BookDetailsActivity detail = Robolectric.buildActivity(BookDetailsActivity.class,
                ServerRule.started(bookRow::performClick)).setup().get();
        // Tap 阅读 only once the button is enabled and the detail shows this book, or the tap could
        // start nothing.
        ServerRule.await(() -> detail.findViewById(R.id.act_detail_bottom_layout_reading).isEnabled()
                && "山居笔记".contentEquals(((android.widget.TextView) detail.findViewById(R.id.act_book_detail_book_name)).getText()));
        ServiceController<SettingService> settings = Robolectric.buildService(SettingService.class).create(); // stores downloads
        Intent reading = ServerRule.started(() -> detail.findViewById(R.id.act_detail_bottom_layout_reading).performClick());
        settings.destroy();

        for (int open = 0; open < 2; open++) { // read, and read again from the stored file
            ActivityController<BookReadingActivityNew> reader = Robolectric.buildActivity(BookReadingActivityNew.class, reading).setup();
            SimpleReaderView page = reader.get().findViewById(R.id.act_book_reading_layout);
            // The page has no page info until its first layout, hence the null check before
            // reading the text.
            ServerRule.await(() -> page.getCurPageInfo() != null
                    && page.getCurPageInfo().getContentText().contains("雨后的竹林里，笋尖一夜之间顶破了泥土。"));
            // Each reader is taken down fully, so the second open starts a fresh screen that reads
            // from the stored file.
            reader.pause().stop().destroy();
        }
    }
}
