package com.pelverix.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.ServerRule;
import com.pelverix.core.PageInfo;
import com.pelverix.core.wdiget.SimpleReaderView;
import com.pelverix.core.ReaderStyle;
import com.pelverix.db.BookDao;
import com.pelverix.db.ReaderStyleDao;
import com.pelverix.model.Book;
import com.pelverix.task.BookFileImportTask;
import com.pelverix.task.BookFileImporter;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import api.ApiClient;
import api.BookApi;
import roboguice.RoboGuice;

/**
 * A local TXT book put on the shelf opens in the reader at its first page, and a tap on the right
 * of the page turns to the next one.
 */
@RunWith(RobolectricTestRunner.class)
public class BookReadingActivityNewTest {

    /**
     * The reader's side requests (title icon, discount config) go to a closed local port.
     */
    @BeforeClass
    public static void pointServerAway() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            System.setProperty(ApiClient.SERVER_PROPERTY, "http://127.0.0.1:" + s.getLocalPort());
        }
    }

    @AfterClass
    public static void clearServer() {
        System.setProperty(ApiClient.SERVER_PROPERTY, "http://127.0.0.1:9");
    }

    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * Read an online chapter: the reader opened on a server book, as the detail screen opens it, fetches the
     * chapter list (C:GetAllChapterInfoByBookId) and the first chapter (/User/FindChapterContent) and shows its text.
     */
    @Test
    public void onlineBookOpensAtItsFirstChapterFromTheServer() throws Exception {
        rule.tempUser();
        Book book = new BookApi().getBookDetail("1001", null).getBook();
        // The sideways slide, as in the local book test: the 3D curl has no renderer here.
        ReaderStyleDao styleDao = RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(ReaderStyleDao.class);
        ReaderStyle style = styleDao.getReaderStyle();
        style.setSimpleFlipEffect(4);
        styleDao.saveReaderStyle(style);
        BookReadingActivityNew.setReaderStyle(style); // as the main screen's start loads it (ReaderStyleLoadTask)
        BookReadingActivityNew reader = Robolectric.buildActivity(BookReadingActivityNew.class,
                BookReadingActivityNew.createReadIntent(RuntimeEnvironment.getApplication(), book)).setup().get();
        final SimpleReaderView view = reader.findViewById(R.id.act_book_reading_layout);
        ServerRule.await(() -> view.getCurPageInfo() != null && view.getCurPageInfo().getContentText().contains("断剑"));
        assertTrue(view.getCurPageInfo().getContentText().contains("陆川在溪边捡到一柄断剑"));
    }

    /**
     * The reader's advert icon (JXTitleTask, C1:api/Ament/Content): the server's advert arrives with the book, and a tap
     * lands on the advertised book's detail page.
     */
    @Test
    public void advertIconOpensTheAdvertisedBook() throws Exception {
        rule.tempUser();
        Book book = new BookApi().getBookDetail("1001", null).getBook();
        ReaderStyleDao styleDao = RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(ReaderStyleDao.class);
        ReaderStyle style = styleDao.getReaderStyle();
        style.setSimpleFlipEffect(4);
        styleDao.saveReaderStyle(style);
        org.robolectric.android.controller.ActivityController<BookReadingActivityNew> opened = Robolectric.buildActivity(
                BookReadingActivityNew.class, BookReadingActivityNew.createReadIntent(RuntimeEnvironment.getApplication(), book)).setup();
        BookReadingActivityNew reader = opened.get();
        ServerRule.await(() -> reader.jxTitle != null);
        reader.advertIcon.performClick();
        android.content.Intent next = shadowOf(reader).getNextStartedActivity();
        org.junit.Assert.assertEquals(BookDetailsActivity.class.getName(), next.getComponent().getClassName());
        org.junit.Assert.assertEquals("1003", next.getStringExtra("bookId"));
        // closing the reader resets its static state (style, chapters) for the reader tests after this one
        opened.pause().stop().destroy();
    }

    @Test
    public void readsLocalTxtFirstPageThenTurnsToTheNext() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File(app.getExternalFilesDir(null), "books");
        dir.mkdirs();
        File txt = new File(dir, "山路.txt");
        StringBuilder text = new StringBuilder();
        for (int p = 1; p <= 80; p++) {
            text.append("第").append(p).append("段：山风吹过林间，溪水绕过石头，少年沿着小路一直向前走，直到看见远处的灯火。\n");
        }
        try (FileOutputStream out = new FileOutputStream(txt)) {
            out.write(text.toString().getBytes("GBK"));
        }

        // The file goes on the shelf the way the file browser imports it.
        final AtomicBoolean imported = new AtomicBoolean();
        new BookFileImportTask(app, Collections.singletonList(txt), null) {
            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                imported.set(true);
            }
        }.execute();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return imported.get();
            }
        });
        Book book = RoboGuice.getInjector(app).getInstance(BookDao.class).getBookById(BookFileImporter.buildBookId(txt));
        assertNotNull(book);
        // The page turn chosen in the reader settings is the sideways slide ("左右平移"); the 3D curl
        // draws through OpenGL, which has no renderer here.
        ReaderStyleDao styleDao = RoboGuice.getInjector(app).getInstance(ReaderStyleDao.class);
        ReaderStyle style = styleDao.getReaderStyle();
        style.setSimpleFlipEffect(4);
        styleDao.saveReaderStyle(style);
        BookReadingActivityNew.setReaderStyle(style); // as the main screen's start loads it (ReaderStyleLoadTask)

        BookReadingActivityNew reader = Robolectric.buildActivity(BookReadingActivityNew.class,
                BookReadingActivityNew.createReadIntent(app, book)).setup().get();
        final SimpleReaderView view = reader.findViewById(R.id.act_book_reading_layout);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return view.getCurPageInfo() != null;
            }
        });
        final String first = view.getCurPageInfo().getContentText();
        assertTrue(first, first.contains("第1段"));
        assertFalse(first, first.contains("第80段"));

        tap(view, view.getWidth() * 0.9f, view.getHeight() * 0.5f);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                PageInfo page = view.getCurPageInfo();
                return page != null && !first.equals(page.getContentText());
            }
        });
        // The next page goes on from where the first one stopped.
        String second = view.getCurPageInfo().getContentText();
        int last = 0;
        Matcher m = Pattern.compile("第(\\d+)段").matcher(first);
        while (m.find()) {
            last = Integer.parseInt(m.group(1));
        }
        assertFalse(second, second.contains("第1段："));
        assertTrue(second, second.contains("第" + (last + 1) + "段："));

        // Unsigned here, so the piracy check puts its exit dialog over the reader.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("盗版"));
    }

    private static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView) {
            sb.append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                sb.append(texts(group.getChildAt(i)));
            }
        }
        return sb.toString();
    }

    private static void tap(SimpleReaderView view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }

    /**
     * Runs the main looper while the app's tasks work on their threads, until the condition holds.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
