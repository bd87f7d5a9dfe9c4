package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Environment;
import android.widget.ListView;

import com.core.sdk.utils.IOUtil;
import com.pelverix.R;
import com.pelverix.ServerRule;
import com.pelverix.core.ReaderStyle;
import com.pelverix.core.wdiget.SimpleReaderView;
import com.pelverix.db.ReaderStyleDao;
import com.pelverix.model.Book;
import com.pelverix.util.PathUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import api.ApiClient;
import api.BookApi;
import roboguice.RoboGuice;

/**
 * Settings → 设置书籍下载目录: picking the other storage moves the downloaded books there, and they are read from it.
 */
@RunWith(RobolectricTestRunner.class)
public class ChoiceDevInfoActivityTest {

    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void booksMovedToTheOtherStorageAreReadFromIt() throws Exception {
        rule.tempUser();
        Book book = new BookApi().getBookDetail("6f1c2d3e-0000-4000-8000-000000001001", null).getBook();
        IOUtil.delete(PathUtil.getOnlineBookDir(book.getBookID())); // what other tests left of the book
        read(book); // its first chapter is downloaded into the app's folder
        String oldBookDir = PathUtil.getOnlineBookDir(book.getBookID());
        String other = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
        // ShadowStatFs blocks are 4096 bytes, so 1<<20 blocks make 4096 MB in total, the size the
        // row must show.
        ShadowStatFs.registerStats(other, 1 << 20, 1 << 19, 1 << 19); // 2 GB free

        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class,
                ServerRule.tapInUserCenter(ServerRule.openUserCenter(), "设置")).setup().visible().get();
        ListView rows = setting.findViewById(R.id.act_setting_list);
        // The row index is kept in an array because the lambda can only capture effectively final
        // locals.
        int[] at = {0};
        // The download-folder setting is the second-to-last row; this waits until the list has it.
        ServerRule.await(() -> ServerRule.findText(rows.getAdapter().getView(at[0] = rows.getAdapter().getCount() - 2,
                null, rows), "设置书籍下载目录") != null);
        ChoiceDevInfoActivity choice = Robolectric.buildActivity(ChoiceDevInfoActivity.class,
                ServerRule.started(() -> rows.performItemClick(null, at[0], 0))).setup().visible().get();
        ListView dirs = choice.findViewById(R.id.act_font_style_list_lv);
        // More than one item after the headers means the other storage is listed too.
        ServerRule.await(() -> dirs.getAdapter().getCount() > dirs.getHeaderViewsCount() + 1);
        int first = dirs.getHeaderViewsCount();
        // The row shows the path, two ideographic spaces and the size in parentheses.
        assertNotNull(ServerRule.findText(dirs.getAdapter().getView(first, null, dirs), other + "　　(4096MB)"));
        dirs.performItemClick(null, first, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick(); // 切换目录 → 确定
        ServerRule.await(() -> "移动成功".equals(ShadowToast.getTextOfLatestToast()));

        // with the book gone from the old folder and no server, the chapter comes from the new one
        IOUtil.delete(oldBookDir);
        System.setProperty(ApiClient.SERVER_PROPERTY, "http://127.0.0.1:9");
        // The app's root is now the other storage, so the second read must find the book there.
        assertEquals(other, PathUtil.getAppRootDir());
        read(book);
    }

    private static void read(Book book) throws Exception {
        ReaderStyleDao styleDao = RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(ReaderStyleDao.class);
        ReaderStyle style = styleDao.getReaderStyle();
        style.setSimpleFlipEffect(4); // 左右平移: the 3D curl draws nothing here
        styleDao.saveReaderStyle(style);
        BookReadingActivityNew.setReaderStyle(style); // not a style a main screen left
        ActivityController<BookReadingActivityNew> reader = Robolectric.buildActivity(BookReadingActivityNew.class,
                BookReadingActivityNew.createReadIntent(RuntimeEnvironment.getApplication(), book)).setup();
        SimpleReaderView view = reader.get().findViewById(R.id.act_book_reading_layout);
        // 断剑 is text of the book's first chapter, so its appearance means the chapter was opened
        // and paged.
        ServerRule.await(() -> view.getCurPageInfo() != null && view.getCurPageInfo().getContentText().contains("断剑"));
        // The reader is torn down so the next read opens a fresh one.
        reader.pause().stop().destroy();
    }
}
