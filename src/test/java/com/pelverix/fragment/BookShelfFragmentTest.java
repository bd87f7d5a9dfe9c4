package com.pelverix.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.pelverix.R;
import com.pelverix.ServerRule;
import com.core.sdk.ui.adapter.AdapterItem;
import com.pelverix.activity.BookListActivity;
import com.pelverix.activity.FileBrowserActivity;
import com.pelverix.activity.MainActivity;
import com.pelverix.adapter.BookShelfAdapter;
import com.pelverix.base.BaseTask;
import com.pelverix.core.ReadRecord;
import com.pelverix.db.BookDao;
import com.pelverix.db.ReadRecordDao;
import com.pelverix.db.UpdateExtraInfoDao;
import com.pelverix.divider.BaseItemHolder;
import com.pelverix.holder.ShelfItemState;
import com.pelverix.model.Book;
import com.pelverix.model.BookGroup;
import com.pelverix.model.FileItem;
import com.pelverix.model.Rank;
import com.pelverix.model.UpdateExtraInfo;
import com.pelverix.service.SettingService;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.PathUtil;
import com.pelverix.widget.ShelfTextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;

import api.ApiClient;
import api.UmengConfigService;
import roboguice.RoboGuice;
import server.AppServer;

/**
 * The bookshelf, the main screen's first tab, shows the books stored on the device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class BookShelfFragmentTest {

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

    @Test
    public void shelfShowsStoredBook() throws Exception {
        // the shown books' exposure report reads only book rows, not the list's header and footer
        assertFalse(showsStoredBook("山居笔记").contains("at com.pelverix.adapter.BookShelfAdapter.reportExposure"));
    }

    /** Where Traditional Chinese is written, the shelf shows the titles in it (job 14, simp./trad.). */
    @Test
    @Config(qualifiers = "zh-rTW-w360dp-h1280dp")
    public void shelfShowsTitlesInTraditionalChineseInTaiwan() throws Exception {
        showsStoredBook("山居筆記");
    }

    /** Stores a local book, starts the main screen until the shelf shows its title; answers what was logged. */
    private static String showsStoredBook(String title) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        AppPreferences.setLastInstallVersionCode(SettingService.getVersionCode());

        File txt = new File(app.getFilesDir(), "山居笔记.txt");
        try (FileOutputStream out = new FileOutputStream(txt)) {
            out.write("第一章 山居\n门前一条小溪。".getBytes("UTF-8"));
        }
        Book book = new Book();
        book.setBookID("local-shanju");
        book.setBookTitle("山居笔记");
        book.setBookFormat("txt");
        book.setBookURL(txt.getAbsolutePath());
        book.setGroupId(0);
        RoboGuice.getInjector(app).getInstance(BookDao.class).saveBook(book);

        PrintStream stderr = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class, MainActivity.createIntent(app))
                    .setup().visible().get();
            assertShows(main, title);
        } finally {
            System.setErr(stderr);
        }
        return log.toString();
    }

    /** Import (jobs 9, 10): a book imported on the file browser that the shelf opens shows on the shelf at once. */
    @Test
    public void aBookImportedInTheFileBrowserShowsOnTheShelfAtOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppPreferences.setLastInstallVersionCode(SettingService.getVersionCode());
        File txt = new File(Environment.getExternalStorageDirectory(), "江畔独步.txt");
        try (FileOutputStream out = new FileOutputStream(txt)) {
            for (int i = 0; i < 400; i++) { // the browser lists book files of 10 KB and more
                out.write("第一章 江畔\n黄四娘家花满蹊。\n".getBytes("UTF-8"));
            }
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, MainActivity.createIntent(app))
                .setup().visible().get();
        assertShows(main, "书架");

        FileBrowserActivity browser = Robolectric.buildActivity(FileBrowserActivity.class,
                FileBrowserActivity.createIntent(main, 0)).setup().visible().get();
        ((RadioButton) browser.findViewById(R.id.act_file_browser_button_browser_local_book)).setChecked(true);
        ListView files = browser.findViewById(R.id.act_file_browser_lv_for_dir);
        int row = -1;
        for (int i = 0; i < 100 && row < 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            for (int j = 0; j < files.getAdapter().getCount(); j++) {
                if (txt.equals(((FileItem) ((AdapterItem) files.getAdapter().getItem(j)).getData()).getFile())) {
                    row = j;
                }
            }
        }
        files.performItemClick(null, row, 0);
        browser.findViewById(R.id.act_file_browser_import_tv).performClick();

        assertShows(main, "江畔独步");
    }

    /**
     * Sign icon: the shelf plays the icon's frame animation once (an AnimationDrawable), then shows the still icon;
     * then its guide to the sign-in shows with its words once, until a tap closes it and the next pop-up may show.
     */
    @Test
    public void signIconPlaysItsAnimationThenSettles() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        AppPreferences.setLastInstallVersionCode(SettingService.getVersionCode());
        AppPreferences.setWelfareGuideShown(false);
        ServerRule.emptyPopUpQueue();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, MainActivity.createIntent(app))
                .setup().visible().get();
        ImageView sign = main.findViewById(R.id.fg_book_shelf_jump_sign);
        assertTrue(sign.getBackground() instanceof AnimationDrawable);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(sign.getBackground());
        assertEquals(R.drawable.f_bs_normal, shadowOf(sign.getDrawable()).getCreatedFromResId());
        PopupWindow guide = shadowOf(app).getLatestPopupWindow();
        assertTrue(guide.isShowing());
        assertTrue(ServerRule.findText(guide.getContentView(), "知道了").isShown());
        guide.getContentView().findViewById(R.id.layout_welfare_guide_desc_layout).performClick();
        assertFalse(guide.isShowing());
        assertTrue(AppPreferences.isWelfareGuideShown());
    }

    /** Update badge: the shelf asks the server for its online books' updates (W:GetUpdateFlag) and badges the new chapters. */
    @Test
    public void onlineBookOnTheShelfShowsItsNewChapters() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        AppPreferences.setLastInstallVersionCode(SettingService.getVersionCode());
        AppServer server = startServer();
        try {
            Book book = new Book();
            book.setBookID("6f1c2d3e-0000-4000-8000-000000001001");
            book.setBookTitle("星河剑歌");
            book.setBookFormat("online");
            book.setWritestatus(101);
            book.setLastUpdateTimeForOnLine("2020-01-01 00:00:00");
            book.setGroupId(0);
            RoboGuice.getInjector(app).getInstance(BookDao.class).saveBook(book);
            ReadRecord record = new ReadRecord();
            record.setBookID("6f1c2d3e-0000-4000-8000-000000001001");
            record.setLastReadDate("2020-01-01 00:00:00");
            RoboGuice.getInjector(app).getInstance(ReadRecordDao.class).saveReadRecord(record);
            // the shelf last saw 3 of the book's 4 chapters
            UpdateExtraInfoDao.save(UpdateExtraInfo.getInstance("6f1c2d3e-0000-4000-8000-000000001001", 3));

            MainActivity main = Robolectric.buildActivity(MainActivity.class, MainActivity.createIntent(app))
                    .setup().visible().get();
            StringBuilder badges = new StringBuilder();
            for (int i = 0; i < 100 && badges.length() == 0; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
                collectBadges(main.getWindow().getDecorView(), badges);
            }
            assertEquals("1", badges.toString());
        } finally {
            stopServer(server);
        }
    }

    /** Shelf banner: PromotionTask asks the server for the shelf banner (C:GetBookShelfBanner); a tap lands on its rank list. */
    @Test
    public void shelfBannerFromTheServerLandsOnItsRankList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        AppPreferences.setLastInstallVersionCode(SettingService.getVersionCode());
        AppServer server = startServer();
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class, MainActivity.createIntent(app))
                    .setup().visible().get();
            View banner = null;
            for (int i = 0; i < 100 && banner == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
                banner = main.findViewById(R.id.layout_shelf_ad_banner_content_banner_layout);
            }
            ViewSwitcher switcher = main.findViewById(R.id.layout_shelf_ad_banner_content_layout_switcher);
            assertEquals(banner, switcher.getCurrentView());
            while (shadowOf(main).getNextStartedActivity() != null) {
                // the start-up's own screens
            }

            banner.performClick();

            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(BookListActivity.class.getName(), next.getComponent().getClassName());
            Rank rank = (Rank) next.getExtras().getSerializable("SER_DATA");
            assertEquals("1", rank.getID());
            assertEquals("热销榜", rank.getRankName());
        } finally {
            stopServer(server);
        }
    }

    /** Built-in books: with the server's switch a13 on, the shelf's scan (ShelfBookScanTask) shelves the books of the reader's hobby tag (C:GetBuiltInBook). */
    @Test
    public void serverSwitchPutsTheHobbyTagsBuiltInBooksOnTheShelf() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        AppPreferences.setLastInstallVersionCode(SettingService.getVersionCode());
        // AppPreferences keeps one preferences for the JVM: forget an earlier test's pull, and read the female channel
        Field prefs = AppPreferences.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        ((SharedPreferences) prefs.get(null)).edit().remove("KEY_LastPullBuiltInTime").commit();
        int hobby = AppPreferences.getHobbyLastSendTagId();
        AppPreferences.setHobbyLastSendTagId(2);
        AppServer server = startServer();
        try {
            server.onlineParam("a13", 1);
            UmengConfigService.loadConfigMap(); // the online switches, as the app's start fetches them

            MainActivity main = Robolectric.buildActivity(MainActivity.class, MainActivity.createIntent(app))
                    .setup().visible().get();
            assertShows(main, "晚风与你");
            BookDao books = RoboGuice.getInjector(app).getInstance(BookDao.class);
            // the cover slot may show the title first
            for (int i = 0; i < 250 && books.getBookById("6f1c2d3e-0000-4000-8000-000000001003") == null; i++) {
                shadowOf(android.os.Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertEquals("晚风与你", books.getBookById("6f1c2d3e-0000-4000-8000-000000001003").getBookTitle());
        } finally {
            // the switch goes off again for the other tests
            server.onlineParam("a13", 0);
            UmengConfigService.loadConfigMap();
            AppPreferences.setHobbyLastSendTagId(hobby);
            stopServer(server);
        }
    }

    /**
     * Scrolling the shelf hands a cell on from a book whose cover still downloads to a book whose cover is on the
     * device, or to a shelf group; the first cover, arriving late, leaves the book's cover or the group's composed
     * cover in the cell (both cell layouts).
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aCoverArrivingLateLeavesTheCellsNewCover() throws Exception {
        Semaphore answers = new Semaphore(0);
        try (ServerSocket server = new ServerSocket(0)) {
            // the picture server answers the cover when let, and nothing else
            byte[] png = png();
            Thread cdn = new Thread(() -> {
                try {
                    while (true) {
                        java.net.Socket s = server.accept();
                        new Thread(() -> {
                            try (java.net.Socket c = s) {
                                java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(c.getInputStream()));
                                boolean cover = in.readLine().contains("/late.png");
                                while (!in.readLine().isEmpty()) {
                                    // the request's head
                                }
                                if (cover) {
                                    answers.acquire();
                                }
                                c.getOutputStream().write(((cover ? "HTTP/1.1 200 OK" : "HTTP/1.1 404 Not Found") + "\r\nContent-Length: "
                                        + (cover ? png.length : 0) + "\r\nConnection: close\r\n\r\n").getBytes("US-ASCII"));
                                if (cover) {
                                    c.getOutputStream().write(png);
                                }
                            } catch (Exception e) {
                                // the app gave up on it
                            }
                        }).start();
                    }
                } catch (Exception e) {
                    // closed
                }
            });
            cdn.setDaemon(true);
            cdn.start();
            System.setProperty(ApiClient.SERVER_PROPERTY, "http://127.0.0.1:" + server.getLocalPort());
            for (int i = 0; i < 4; i++) {
                int layout = i < 2 ? R.layout.item_bs_normal : R.layout.item_bs_grain;
                Book late = new Book();
                late.setBookID("cover-late-" + i);
                late.setBookFormat("online");
                late.setBookCoverURL("/late.png");
                Object next = i % 2 == 0 ? bookWithCover("cover-here-" + i) : new BookGroup(9, "言情");
                BaseItemHolder cell = cellFor(layout, late, next);
                ImageView cover = cell.getItemView().findViewById(R.id.item_book_shelf_iv);
                Bitmap first = bitmapOf(cover);
                ServerRule.await(() -> bitmapOf(cover) != null && bitmapOf(cover) != first);
                Bitmap shown = bitmapOf(cover);
                answers.release();
                ServerRule.await(() -> new File(PathUtil.getBookCoverPath(late)).exists());
                assertStillShows(cover, shown);
            }
        } finally {
            System.setProperty(ApiClient.SERVER_PROPERTY, "http://127.0.0.1:9");
        }
    }

    /**
     * A cell handed on from a shelf group to a book keeps the book's cover when the group's composed cover is done
     * late (both cell layouts).
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aGroupCoverDoneLateLeavesTheCellsNewCover() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (int layout : new int[]{R.layout.item_bs_normal, R.layout.item_bs_grain}) {
            // the composing waits behind four busy tasks, as many as the app's task threads
            CountDownLatch busy = new CountDownLatch(1);
            for (int i = 0; i < 4; i++) {
                new BaseTask<Object>(app) {
                    @Override
                    protected Object run() throws Exception {
                        busy.await();
                        return null;
                    }

                    @Override
                    protected boolean isOpened() {
                        return false;
                    }
                }.execute();
            }
            BaseItemHolder cell;
            try {
                cell = cellFor(layout, new BookGroup(7, "武侠"), bookWithCover("group-next-" + layout));
                ImageView cover = cell.getItemView().findViewById(R.id.item_book_shelf_iv);
                ServerRule.await(() -> bitmapOf(cover) != null);
                Bitmap shown = bitmapOf(cover);
                busy.countDown();
                assertStillShows(cover, shown);
            } finally {
                busy.countDown();
            }
        }
    }

    /** A shelf cell of the layout bound to the first entry and then, handed on, to the second. */
    private static BaseItemHolder cellFor(int layout, Object first, Object second) {
        Application app = RuntimeEnvironment.getApplication();
        BookShelfAdapter adapter = new BookShelfAdapter(app, 120) {
            @Override
            protected int getLayoutIdByData(Object data, Set<Integer> layoutSets) {
                return layout;
            }
        };
        adapter.addItem(first, new ShelfItemState(false, false));
        adapter.addItem(second, new ShelfItemState(false, false));
        BaseItemHolder cell = adapter.onCreateViewHolder(new android.widget.FrameLayout(app), adapter.getItemViewType(0));
        adapter.onBindViewHolder(cell, 0);
        adapter.onBindViewHolder(cell, 1);
        return cell;
    }

    /** A local TXT book whose cover file is on the device. */
    private static Book bookWithCover(String id) throws Exception {
        Book book = new Book();
        book.setBookID(id);
        book.setBookTitle("封面");
        book.setBookFormat("txt");
        File file = new File(PathUtil.getBookCoverPath(book));
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), png());
        return book;
    }

    /** A cover picture of noise, so it is well over the 1 KB a saved cover needs. */
    private static byte[] png() {
        Bitmap bitmap = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        java.util.Random random = new java.util.Random(7);
        for (int x = 0; x < 60; x++) {
            for (int y = 0; y < 80; y++) {
                bitmap.setPixel(x, y, 0xff000000 | random.nextInt(0xffffff));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Once the late result has been handled, the cell still shows the same, unrecycled bitmap. */
    private static void assertStillShows(ImageView cover, Bitmap shown) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(shown, bitmapOf(cover));
        assertFalse(shown.isRecycled());
    }

    private static Bitmap bitmapOf(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    /** Starts the server stand-in and points the app at it. */
    private static AppServer startServer() throws Exception {
        AppServer server = new AppServer().start(0);
        System.setProperty(ApiClient.SERVER_PROPERTY, server.getUrl());
        return server;
    }

    /**
     * Pop-ups show one after another (WorkerQueue): closes the campaign one, as a user would, so later tests'
     * pop-ups are not queued behind it; then stops the server and points the app away again.
     */
    private static void stopServer(AppServer server) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getWindow().getDecorView().findViewById(R.id.dialog_imageView) != null) {
                dialog.dismiss();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
        System.setProperty(ApiClient.SERVER_PROPERTY, "http://127.0.0.1:9");
    }

    /** Idles the main screen until its texts hold the text. */
    private static void assertShows(MainActivity main, String text) throws Exception {
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < 100 && texts.indexOf(text) < 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            texts.setLength(0);
            collectTexts(main.getWindow().getDecorView(), texts);
        }
        assertTrue(texts.toString(), texts.indexOf(text) >= 0);
    }

    private static void collectBadges(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getId() == R.id.item_book_shelf_update_flag_count) {
            out.append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectBadges(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static void collectTexts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ShelfTextView) {
            out.append(((ShelfTextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }
}
