package com.pelverix.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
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
import com.pelverix.model.ReadLog;
import com.pelverix.model.ReadTimeItem;
import com.pelverix.model.User;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Arrays;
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
        Book book = new BookApi().getBookDetail("6f1c2d3e-0000-4000-8000-000000001001", null).getBook();
        useSlidePageTurn();
        BookReadingActivityNew reader = Robolectric.buildActivity(BookReadingActivityNew.class,
                BookReadingActivityNew.createReadIntent(RuntimeEnvironment.getApplication(), book)).setup().get();
        final SimpleReaderView view = reader.findViewById(R.id.act_book_reading_layout);
        ServerRule.await(() -> view.getCurPageInfo() != null && view.getCurPageInfo().getContentText().contains("断剑"));
        assertTrue(view.getCurPageInfo().getContentText().contains("陆川在溪边捡到一柄断剑"));
    }

    /**
     * Reading time upload: two minutes on a page of an online book, then closing the reader, sends the read seconds
     * (ReadLog → W:AddReadTime) to the server. The reader and its inner classes are instrumented so their
     * System.currentTimeMillis() follows the looper's clock, which idleFor moves on without waiting.
     */
    @Test
    @Config(instrumentedPackages = "com.pelverix.activity.BookReadingActivityNew")
    public void closingTheReaderAfterTwoMinutesSendsTheReadingTime() throws Exception {
        User user = rule.tempUser();
        Book book = new BookApi().getBookDetail("6f1c2d3e-0000-4000-8000-000000001001", null).getBook();
        useSlidePageTurn();
        org.robolectric.android.controller.ActivityController<BookReadingActivityNew> opened = Robolectric.buildActivity(
                BookReadingActivityNew.class, BookReadingActivityNew.createReadIntent(RuntimeEnvironment.getApplication(), book)).setup();
        final SimpleReaderView view = opened.get().findViewById(R.id.act_book_reading_layout);
        ServerRule.await(() -> view.getCurPageInfo() != null && view.getCurPageInfo().getContentText().contains("断剑"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        opened.pause().stop().destroy();
        ServerRule.await(() -> rule.server.readSeconds(user.getUserID()) >= 60);
        org.junit.Assert.assertEquals(120, rule.server.readSeconds(user.getUserID()));
    }

    /**
     * Reading time that could not be sent (the server out of reach) waits in ReadLog's fail list and, once the
     * server answers again, is sent (W:AddReadTime) and counted once.
     */
    @Test
    public void readingTimeThatFailedToSendIsCountedOnce() throws Exception {
        User user = rule.tempUser();
        System.setProperty(ApiClient.SERVER_PROPERTY, "http://127.0.0.1:9");
        new ReadLog.SaveReadLogThread(new ReadTimeItem("6f1c2d3e-0000-4000-8000-000000001001", 120, "2026-01-01 10:00:00"), true).run();
        System.setProperty(ApiClient.SERVER_PROPERTY, rule.server.getUrl());
        new ReadLog.SendLogThread(false).run();
        org.junit.Assert.assertEquals(120, rule.server.readSeconds(user.getUserID()));
    }

    /**
     * The reader's advert icon (JXTitleTask, C1:api/Ament/Content): the server's advert arrives with the book, and a tap
     * lands on the advertised book's detail page.
     */
    @Test
    public void advertIconOpensTheAdvertisedBook() throws Exception {
        rule.tempUser();
        Book book = new BookApi().getBookDetail("6f1c2d3e-0000-4000-8000-000000001001", null).getBook();
        useSlidePageTurn();
        org.robolectric.android.controller.ActivityController<BookReadingActivityNew> opened = Robolectric.buildActivity(
                BookReadingActivityNew.class, BookReadingActivityNew.createReadIntent(RuntimeEnvironment.getApplication(), book)).setup();
        BookReadingActivityNew reader = opened.get();
        ServerRule.await(() -> reader.jxTitle != null);
        reader.advertIcon.performClick();
        android.content.Intent next = shadowOf(reader).getNextStartedActivity();
        org.junit.Assert.assertEquals(BookDetailsActivity.class.getName(), next.getComponent().getClassName());
        org.junit.Assert.assertEquals("6f1c2d3e-0000-4000-8000-000000001003", next.getStringExtra("bookId"));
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
        useSlidePageTurn();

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
        // The chapter's percentage counts everything read up to the second page's end: the paragraphs before its
        // last one (of 80), not that one paragraph alone.
        m = Pattern.compile("第(\\d+)段").matcher(second);
        while (m.find()) {
            last = Integer.parseInt(m.group(1));
        }
        TextView shown = reader.findViewById(R.id.layout_reader_progress_show_index);
        int read = (last - 1) * 100 / 80;
        ServerRule.await(() -> Integer.parseInt(shown.getText().toString().replace("%", "")) >= read);

        // Unsigned here, so the piracy check puts its exit dialog over the reader.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("盗版"));
    }

    /**
     * The reader's menu: a tap in the middle of an imported TXT's page shows the bottom menu, and its 下一章 opens the
     * book's next chapter on the page.
     */
    @Test
    public void tapInTheMiddleShowsTheMenuWhoseNextChapterTurnsToIt() throws Exception {
        StringBuilder text = new StringBuilder();
        for (int p = 1; p <= 500; p++) {
            text.append("第").append(p).append("段：山风吹过林间，溪水绕过石头，少年沿着小路一直向前走。\n");
        }
        // a TXT is split into 20K chapters
        BookReadingActivityNew reader = assertOpensAt("长路.txt", text.toString().getBytes("GBK"), "第1段");
        final SimpleReaderView view = reader.findViewById(R.id.act_book_reading_layout);
        ServerRule.await(() -> view.getHelper().getChapterCount() > 1);
        View menu = reader.findViewById(R.id.layout_reader_bottom_menu_root);
        assertFalse(menu.isShown());

        tap(view, view.getWidth() * 0.5f, view.getHeight() * 0.5f);
        ServerRule.await(menu::isShown);
        View next = ServerRule.findText(menu, "下一章");
        assertTrue(next.isShown());
        next.performClick();
        ServerRule.await(() -> view.getCurPageInfo().getCurReadRecord().getChapterIndex() == 1);
        assertFalse(view.getCurPageInfo().getContentText().contains("第1段："));
    }

    /**
     * The menu's 设置 → 亮度 bar dims the page with the reader's own layer; the device's auto brightness, a system
     * setting that needs a grant to write, stays on.
     */
    @Test
    public void brightnessBarDimsThePageAndLeavesAutoBrightnessOn() throws Exception {
        android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        BookReadingActivityNew reader = assertOpensAt("灯下.txt", "第1段：灯下读书，夜已深了。\n".getBytes("GBK"), "第1段");
        SimpleReaderView view = reader.findViewById(R.id.act_book_reading_layout);
        tap(view, view.getWidth() * 0.5f, view.getHeight() * 0.5f);
        View menu = reader.findViewById(R.id.layout_reader_bottom_menu_root);
        ServerRule.await(menu::isShown);
        ServerRule.findText(menu, "设置").performClick();
        View bar = reader.findViewById(R.id.layout_reader_style_seekbar_day);
        ServerRule.await(() -> bar.isShown() && bar.getWidth() > 0);

        // the bar starts at full light; a drag to its left end darkens the reader's layer to its most
        long t = SystemClock.uptimeMillis();
        float x = bar.getPaddingLeft();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        org.junit.Assert.assertEquals(0.5f, reader.topPanel.getAlpha(), 0.01f);
        org.junit.Assert.assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC,
                Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE));
    }

    /**
     * Search at night: 夜间 on the menu, then 更多 → 搜索 opens the book's search screen in the night colours (its
     * bar dark, its search icon tinted light).
     */
    @Test
    public void searchOpenedAtNightShowsTheNightColours() throws Exception {
        BookReadingActivityNew reader = assertOpensAt("夜读.txt", "第1段：夜里读书，灯光昏黄。\n".getBytes("GBK"), "第1段");
        SimpleReaderView view = reader.findViewById(R.id.act_book_reading_layout);
        View menu = reader.findViewById(R.id.layout_reader_bottom_menu_root);
        try {
            tap(view, view.getWidth() * 0.5f, view.getHeight() * 0.5f);
            ServerRule.await(() -> menu.isShown() && reader.bottomMenuNightView.getWidth() > 0);
            ServerRule.tapText(menu, "夜间");
            ServerRule.await(() -> !menu.isShown());
            tap(view, view.getWidth() * 0.5f, view.getHeight() * 0.5f);
            ServerRule.await(() -> menu.isShown() && reader.bottomMenuMoreIv.getWidth() > 0);
            ServerRule.tapText(reader.getWindow().getDecorView(), "更多");
            View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            View searchItem = ServerRule.findText(popup, "搜索");
            ServerRule.await(() -> searchItem.isShown() && searchItem.getWidth() > 0);
            android.content.Intent search = ServerRule.started(() -> ServerRule.tapText(popup, "搜索"));
            BookReadSearchActivity screen = Robolectric.buildActivity(BookReadSearchActivity.class, search).setup().get();
            org.junit.Assert.assertEquals(reader.getResources().getColor(R.color.ls_search_action_bar_bg_night),
                    ((android.graphics.drawable.ColorDrawable) screen.findViewById(R.id.layout_action_bar_root_layout).getBackground()).getColor());
            assertNotNull(((android.widget.ImageView) screen.findViewById(R.id.layout_actionbar_search_iv)).getColorFilter());
        } finally {
            app.resource.ThemeManager.getInstance().setTheme("day");
        }
    }

    /**
     * Read a local EPUB: a plain .epub imported to the shelf opens in the reader at its first chapter's text.
     */
    @Test
    public void importedPlainEpubOpensAtItsFirstChapter() throws Exception {
        java.io.ByteArrayOutputStream epub = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(epub)) {
            String[][] entries = {
                    {"mimetype", "application/epub+zip"},
                    {"META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles><rootfile full-path=\"content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>"},
                    {"content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\"><metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>溪边</dc:title></metadata><manifest><item id=\"c1\" href=\"c1.html\" media-type=\"application/xhtml+xml\"/></manifest><spine><itemref idref=\"c1\"/></spine></package>"},
                    {"c1.html", "<html><body><p>少年在溪边拾起一块青色的石头。</p></body></html>"}};
            for (String[] e : entries) {
                zip.putNextEntry(new java.util.zip.ZipEntry(e[0]));
                zip.write(e[1].getBytes("UTF-8"));
                zip.closeEntry();
            }
        }
        assertOpensAt("溪边.epub", epub.toByteArray(), "少年在溪边拾起一块青色的石头");
    }

    /**
     * Read a local UMD: an imported text UMD (header, text type, title, one zlib content block) opens at its text.
     */
    @Test
    public void importedUmdOpensAtItsText() throws Exception {
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(4096).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        byte[] title = "远行记".getBytes("UTF-16LE");
        b.putInt(0xde9a9b89).put((byte) '#').putShort((short) 1).put((byte) 0).put((byte) 8).put((byte) 1).putShort((short) 0);
        b.put((byte) '#').putShort((short) 2).put((byte) 0).put((byte) (5 + title.length)).put(title);
        byte[] z = zlib("清晨，他背起行囊离开了村庄。".getBytes("UTF-16LE"));
        b.put((byte) '$').putInt(0x4000).putInt(9 + z.length).put(z);
        assertOpensAt("远行.umd", Arrays.copyOf(b.array(), b.position()), "清晨，他背起行囊离开了村庄");
    }

    /**
     * Read a local EBK2: an imported EBK2 (header, zlib chapter table, one zlib text block) opens at its chapter's text.
     */
    @Test
    public void importedEbk2OpensAtItsFirstChapter() throws Exception {
        byte[] text = "晚风穿过林间，灯火在远处亮起。".getBytes("UTF-16LE");
        java.nio.ByteBuffer table = java.nio.ByteBuffer.allocate(72).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        table.put("第一章".getBytes("UTF-16LE")).position(64);
        table.putInt(0).putInt(text.length);
        byte[] head = zlib(table.array());
        byte[] body = zlib(text);
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(112 + head.length + body.length).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.putInt(1).putShort((short) 0).putShort((short) 2).putInt(b.capacity()).put("林间".getBytes("UTF-16LE")).position(76);
        b.putInt(text.length).putInt(head.length).putInt(body.length).putShort((short) 1).putShort((short) 1);
        b.putInt(0).putInt(0).putInt(body.length).put(head).put(body);
        assertOpensAt("林间.ebk2", b.array(), "晚风穿过林间，灯火在远处亮起");
    }

    /**
     * Writes the book file to the device, imports it as the file browser does and opens it in the reader; its first
     * page shows the text.
     */
    private static BookReadingActivityNew assertOpensAt(String name, byte[] content, String text) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File(app.getExternalFilesDir(null), "books");
        dir.mkdirs();
        File file = new File(dir, name);
        Files.write(file.toPath(), content);
        final AtomicBoolean imported = new AtomicBoolean();
        new BookFileImportTask(app, Collections.singletonList(file), null) {
            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                imported.set(true);
            }
        }.execute();
        ServerRule.await(imported::get);
        Book book = RoboGuice.getInjector(app).getInstance(BookDao.class).getBookById(BookFileImporter.buildBookId(file));
        useSlidePageTurn();

        BookReadingActivityNew reader = Robolectric.buildActivity(BookReadingActivityNew.class,
                BookReadingActivityNew.createReadIntent(app, book)).setup().get();
        final SimpleReaderView view = reader.findViewById(R.id.act_book_reading_layout);
        ServerRule.await(() -> view.getCurPageInfo() != null && view.getCurPageInfo().getContentText().contains(text));
        return reader;
    }

    /**
     * Chooses the sideways slide ("左右平移") as the page turn in the reader settings, as the main screen's start
     * loads them (ReaderStyleLoadTask); the 3D curl draws through OpenGL, which has no renderer here.
     */
    private static void useSlidePageTurn() throws Exception {
        ReaderStyleDao styleDao = RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(ReaderStyleDao.class);
        ReaderStyle style = styleDao.getReaderStyle();
        style.setSimpleFlipEffect(4);
        styleDao.saveReaderStyle(style);
        BookReadingActivityNew.setReaderStyle(style);
    }

    private static byte[] zlib(byte[] data) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try (java.util.zip.DeflaterOutputStream z = new java.util.zip.DeflaterOutputStream(out)) {
            z.write(data);
        }
        return out.toByteArray();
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
