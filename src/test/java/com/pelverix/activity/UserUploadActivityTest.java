package com.pelverix.activity;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.ServerRule;
import com.pelverix.db.BookDao;
import com.pelverix.model.Book;
import com.pelverix.task.BookFileImporter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import roboguice.RoboGuice;

/**
 * Own-book upload: the "待上传" tab lists an imported book the server doesn't have (UnsyncedBooksTask →
 * GetMD5ByUserID); selecting it and tapping upload sends the file (BookUploadRoboTask → multipart BookUpLoad), and
 * the "已上传" tab then lists it (BookItemTask → U:GetUploadBook).
 */
@RunWith(RobolectricTestRunner.class)
public class UserUploadActivityTest {

    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void importedBookIsUploadedAndMovesToTheUploadedTab() throws Exception {
        String title = "自己的书";
        // The book is imported locally only, so the server lacks it and it lands on 待上传.
        UserUploadActivity activity = openWaitingTab("13800000053", title);
        ListView waiting = (ListView) activity.findViewById(R.id.act_user_wait_upload_list_view);
        assertEquals(Collections.singletonList(title), titles(waiting));

        // The first book row sits right after the headers.
        int row = waiting.getHeaderViewsCount();
        // The row is selected first, and the 上传 tap then sends the selected books.
        waiting.performItemClick(waiting.getAdapter().getView(row, null, waiting), row, row);
        ServerRule.tapText(activity.getWindow().getDecorView(), "上传");
        // The waiting list empties once the server has the file.
        ServerRule.await(() -> titles(waiting).isEmpty());

        ListView uploaded = (ListView) activity.findViewById(R.id.act_user_upload_list_new_view);
        // This waits for the 已上传 tab to load before asserting its single title.
        ServerRule.await(() -> titles(uploaded).size() > 0);
        assertEquals(Collections.singletonList(title), titles(uploaded));
    }

    @Test
    public void cancellingTheSearchOfTheWaitingTabKeepsItsBooks() throws Exception {
        UserUploadActivity activity = openWaitingTab("13800000054", "待传的书");
        ListView waiting = (ListView) activity.findViewById(R.id.act_user_wait_upload_list_view);

        // open the search and cancel it: the tab lists its books again
        activity.findViewById(R.id.act_user_wait_upload_top_search).performClick();
        activity.findViewById(R.id.act_user_wait_upload_search_cancel).performClick();
        // After the cancel, exactly the imported book is listed again, nothing more and nothing
        // less.
        assertEquals(Collections.singletonList("待传的书"), titles(waiting));
    }

    /** The upload screen on its 待上传 tab, once it lists the book imported under this title for a new phone user. */
    private UserUploadActivity openWaitingTab(String account, String title) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Each test uses its own phone number, so the server accounts do not share books.
        ServerRule.phoneUser(rule.server, account, "pw");
        File dir = new File(app.getExternalFilesDir(null), "import");
        dir.mkdirs();
        File txt = new File(dir, title + ".txt");
        // The file holds a chapter line with the title and a body line, in UTF-8.
        Files.write(txt.toPath(), ("第一章 " + title + "\n正文").getBytes(StandardCharsets.UTF_8));
        Book book = BookFileImporter.createBookFromFile(txt);
        // The title passed here is the one the tabs list.
        BookFileImporter.fillBookInfoFromFile(txt.getAbsolutePath(), title, book);
        // The book goes only into the local database, which the 待上传 tab compares with the server.
        RoboGuice.getInjector(app).getInstance(BookDao.class).saveBook(book);

        // The intent opens on tab 0, and the pager is then moved to tab 1, 待上传.
        UserUploadActivity activity = Robolectric.buildActivity(UserUploadActivity.class,
                UserUploadActivity.newIntent(app, 0)).setup().visible().get();
        ((ViewPager) activity.findViewById(R.id.act_user_upload_viewPager)).setCurrentItem(1);
        ListView waiting = (ListView) activity.findViewById(R.id.act_user_wait_upload_list_view);
        // The activity is returned only once the book is listed.
        ServerRule.await(() -> titles(waiting).size() > 0);
        return activity;
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Null rows and rows without the title view are skipped.
            TextView title = row == null ? null : (TextView) row.findViewById(R.id.item_user_upload_list_title);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }
}
