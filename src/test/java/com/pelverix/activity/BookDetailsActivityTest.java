package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.core.sdk.ui.adapter.AdapterItem;
import com.pelverix.R;
import com.pelverix.ServerRule;
import com.pelverix.db.BookDao;
import com.pelverix.model.ShareItem;
import com.pelverix.service.SettingService;
import com.pelverix.util.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import api.ApiClient;
import api.BookApi;
import api.UserApi;
import app.content.AesHelper;
import roboguice.RoboGuice;
import server.AppServer;

/**
 * Book detail: the screen asks the server for the book (C:GetBookDetail) and shows its title and author.
 */
@RunWith(RobolectricTestRunner.class)
public class BookDetailsActivityTest {

    private AppServer server;
    private String bookId;
    private String title;
    private String author;

    /** The server's first book. */
    @Before
    public void startServer() throws Exception {
        // The expected values come from the catalogue file rather than constants, so the tests
        // follow the file. The path is relative to the working directory.
        String catalog = new String(Files.readAllBytes(new File("stubs/server/catalog.json").toPath()), StandardCharsets.UTF_8);
        JsonObject first = JsonParser.parseString(catalog).getAsJsonObject().getAsJsonArray("books").get(0).getAsJsonObject();
        bookId = first.get("id").getAsString();
        title = first.get("title").getAsString();
        author = first.get("author").getAsString();
        server = new AppServer().start(0);
        // The app's client takes its base URL from this property. It has to be set before any
        // activity is built.
        System.setProperty(ApiClient.SERVER_PROPERTY, server.getUrl());
    }

    @After
    public void stopServer() {
        // Signs out so the next test does not start signed in.
        AppPreferences.setUser(null);
        // Points the client away from this server before it stops, so any later request cannot
        // reach it.
        System.setProperty(ApiClient.SERVER_PROPERTY, "http://127.0.0.1:9");
        server.stop();
    }

    @Test
    public void openingABookShowsItsTitleAndAuthor() throws Exception {
        Intent intent = BookDetailsActivity.newIntentById(RuntimeEnvironment.getApplication(), bookId, "书籍详情", "test");
        BookDetailsActivity activity = Robolectric.buildActivity(BookDetailsActivity.class, intent).setup().get();
        TextView titleView = (TextView) activity.findViewById(R.id.act_book_detail_book_name);
        TextView authorView = (TextView) activity.findViewById(R.id.act_book_detail_author);
        // Polls up to 200 times, sleeping 20 ms each time (about 4 s). Idling the main looper lets
        // the reply's UI update run, and the asserts then report the final text.
        for (int i = 0; i < 200 && !title.contentEquals(titleView.getText()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(title, titleView.getText().toString());
        assertEquals(author, authorView.getText().toString());
    }

    /**
     * Book detail, add to shelf: 收藏 (ShelfActionTask → W:AddOrRemoveMyFavourite) puts the book on the user's
     * shelf on the server, and 加入书架 stores it in the local shelf (BookDao).
     */
    @Test
    public void collectAndAddToShelfPutTheBookOnTheServerAndTheLocalShelf() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServerRule.phoneUser(server, "13800000025", "pw");
        BookDetailsActivity activity = Robolectric.buildActivity(BookDetailsActivity.class,
                BookDetailsActivity.newIntentById(app, bookId, "书籍详情", "test")).setup().get();
        TextView titleView = (TextView) activity.findViewById(R.id.act_book_detail_book_name);
        View shelfButton = activity.findViewById(R.id.act_detail_bottom_layout_add_shelf);
        // A click on the shelf button before it is enabled would be lost, so both conditions are
        // awaited.
        ServerRule.await(() -> title.contentEquals(titleView.getText()) && shelfButton.isEnabled());

        View collect = activity.findViewById(R.id.act_book_detail_collect);
        collect.performClick();
        // The collect view's tag becomes "1" once collecting succeeds. That is the done signal.
        ServerRule.await(() -> "1".equals(collect.getTag()));
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        // Checked on the server: the first collected book on page 1 is this one.
        assertEquals(bookId, new BookApi().getCollectedBooks(1).getBooks().get(0).getId());

        shelfButton.performClick();
        // Only the start of the toast is fixed, since the text after 已添加到 can vary.
        ServerRule.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("《" + title + "》已添加到"));
        BookDao bookDao = RoboGuice.getInjector(app).getInstance(BookDao.class);
        assertEquals(title, bookDao.getBookById(bookId).getBookTitle());
    }

    /**
     * Read from the detail: 阅读 fetches the chapter list and the first text chapter (DownloadOnLineFreeBookTask),
     * stores the book and opens the reader on it.
     */
    @Test
    public void readButtonFetchesTheFirstChapterAndOpensTheReader() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        com.core.sdk.utils.IOUtil.delete(com.pelverix.util.PathUtil.getOnlineBookDir(bookId)); // chapters another test bought
        AppPreferences.setUser(new UserApi().login("", "", "c", null, null));
        BookDetailsActivity activity = Robolectric.buildActivity(BookDetailsActivity.class,
                BookDetailsActivity.newIntentById(app, bookId, "书籍详情", "test")).setup().get();
        TextView titleView = (TextView) activity.findViewById(R.id.act_book_detail_book_name);
        ServerRule.await(() -> title.contentEquals(titleView.getText()));

        activity.findViewById(R.id.act_detail_bottom_layout_reading).performClick();
        // peek leaves the intent in place, so getNextStartedActivity below can still take it.
        ServerRule.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookReadingActivityNew.class.getName(), next.getComponent().getClassName());
        assertEquals(bookId, next.getStringExtra("book_id"));
        // The book is in the local shelf by the time the reader is started.
        assertEquals(title, RoboGuice.getInjector(app).getInstance(BookDao.class).getBookById(bookId).getBookTitle());
    }

    /**
     * Download a whole-file book: 阅读 on a whole-file book gets its key (C:GetBookDownloadKey, sent encrypted),
     * downloads the file (BookDownloadRoboTask, /GoodBooks), stores its text decrypted with the key, puts the book on
     * the local shelf and opens the reader on it.
     */
    @Test
    public void readingAWholeFileBookDownloadsItToTheShelfAndOpensTheReader() throws Exception {
        // The book is found by file suffix, so the test does not depend on ids in the catalogue.
        JsonObject txt = serveFileBook(".yltxt");
        String id = txt.get("id").getAsString();
        BookDetailsActivity activity = readFromDetail(txt);
        // Takes the intent that readFromDetail only peeked at.
        assertEquals(id, shadowOf(activity).getNextStartedActivity().getStringExtra("book_id"));
        com.pelverix.model.Book saved = RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(BookDao.class).getBookById(id);
        assertEquals(txt.get("title").getAsString(), saved.getBookTitle());
        byte[] stored = Files.readAllBytes(new File(com.pelverix.util.PathUtil.getBookFilePath(saved)).toPath());
        String firstChapter = txt.getAsJsonArray("chapters").get(0).getAsJsonObject().get("content").getAsString();
        // The stored text is plain text and holds more than the first chapter, hence contains.
        assertTrue(new String(stored, StandardCharsets.UTF_8).contains(firstChapter));
    }

    /**
     * Download a whole-file EPUB: 阅读 on an encrypted EPUB book (.ylepub) downloads it (key, /GoodBooks), stores it
     * as EPUB and opens the reader, which decrypts its chapters with the book's key and shows the first one.
     */
    @Test
    public void readingAWholeFileEpubDownloadsItAndTheReaderShowsItsFirstChapter() throws Exception {
        JsonObject epub = serveFileBook(".ylepub");
        BookDetailsActivity activity = readFromDetail(epub);
        com.pelverix.model.Book saved = RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(BookDao.class)
                .getBookById(epub.get("id").getAsString());
        assertEquals(com.pelverix.model.Book.BookType.EPUB, saved.getBookType());
        File stored = new File(com.pelverix.util.PathUtil.getBookFilePath(saved));
        assertTrue(stored.getPath(), stored.isFile() && stored.getName().endsWith(".ylepub"));

        com.pelverix.db.ReaderStyleDao styleDao = RoboGuice.getInjector(RuntimeEnvironment.getApplication())
                .getInstance(com.pelverix.db.ReaderStyleDao.class);
        com.pelverix.core.ReaderStyle style = styleDao.getReaderStyle();
        style.setSimpleFlipEffect(4); // the sideways slide: the 3D curl has no renderer here
        styleDao.saveReaderStyle(style);
        // The style is put both in the store and on the reader class before the reader is built.
        BookReadingActivityNew.setReaderStyle(style);
        org.robolectric.android.controller.ActivityController<BookReadingActivityNew> reader = Robolectric.buildActivity(
                BookReadingActivityNew.class, shadowOf(activity).getNextStartedActivity()).setup();
        com.pelverix.core.wdiget.SimpleReaderView view = reader.get().findViewById(R.id.act_book_reading_layout);
        String firstChapter = epub.getAsJsonArray("chapters").get(0).getAsJsonObject().get("content").getAsString();
        // There is no page until the first one is laid out, so null is awaited out before its text
        // is checked.
        ServerRule.await(() -> view.getCurPageInfo() != null && view.getCurPageInfo().getContentText().contains(firstChapter));
        reader.pause().stop().destroy(); // resets the reader's static state for later reader tests
    }

    /**
     * Download a whole-file PDF: 阅读 on a PDF book (.ylpdf) downloads its zip, stores the book as PDF with its
     * encrypted parts unzipped in the book's folder, and hands reading to the PDF screen (PDFBrowseActivity).
     */
    @Test
    public void readingAWholeFilePdfUnzipsItsPartsAndOpensThePdfScreen() throws Exception {
        JsonObject pdf = serveFileBook(".ylpdf");
        BookDetailsActivity activity = readFromDetail(pdf);
        assertEquals(PDFBrowseActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        com.pelverix.model.Book saved = RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(BookDao.class)
                .getBookById(pdf.get("id").getAsString());
        assertEquals(com.pelverix.model.Book.BookType.PDF, saved.getBookType());
        // Only .ylpdf files count, and exactly one part is expected in the book's folder.
        File[] parts = new File(com.pelverix.util.PathUtil.getBookDir(saved)).listFiles((dir, name) -> name.endsWith(".ylpdf"));
        assertEquals(1, parts.length);
        byte[] part = Files.readAllBytes(parts[0].toPath());
        // The key is the first 16 characters of the storage path, and the array is decrypted in
        // place before being read as text below.
        AesHelper.decrypt(part, com.pelverix.util.PathUtil.getBookStoragePath(saved).substring(0, 16)); // as BookDecryptTask does
        String firstChapter = pdf.getAsJsonArray("chapters").get(0).getAsJsonObject().get("content").getAsString();
        String text = new String(part, StandardCharsets.UTF_8);
        // A wrong key would break the %PDF- header as well as the chapter text.
        assertTrue(text, text.startsWith("%PDF-") && text.contains(firstChapter));
    }

    /** The catalogue's whole-file book whose file ends with suffix. */
    private JsonObject serveFileBook(String suffix) throws Exception {
        String catalog = new String(Files.readAllBytes(new File("stubs/server/catalog.json").toPath()), StandardCharsets.UTF_8);
        // The first matching book is used.
        for (com.google.gson.JsonElement e : JsonParser.parseString(catalog).getAsJsonObject().getAsJsonArray("books")) {
            JsonObject b = e.getAsJsonObject();
            if (b.has("file") && b.get("file").getAsString().endsWith(suffix)) {
                return b;
            }
        }
        // Fails with a clear message when the catalogue has no such book.
        throw new AssertionError("no " + suffix + " book in the catalogue");
    }

    /** Opens the book's detail, taps 阅读 and waits until the download is stored and the next screen started. */
    private BookDetailsActivity readFromDetail(JsonObject book) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String id = book.get("id").getAsString();
        BookDetailsActivity activity = Robolectric.buildActivity(BookDetailsActivity.class,
                BookDetailsActivity.newIntentById(app, id, "书籍详情", "test")).setup().get();
        TextView titleView = (TextView) activity.findViewById(R.id.act_book_detail_book_name);
        ServerRule.await(() -> book.get("title").getAsString().contentEquals(titleView.getText()));
        // the service the app starts (SupperApplication) stores downloaded books
        ServiceController<SettingService> settings = Robolectric.buildService(SettingService.class).create();
        activity.findViewById(R.id.act_detail_bottom_layout_reading).performClick();
        BookDao bookDao = RoboGuice.getInjector(app).getInstance(BookDao.class);
        // The stored key marks the book as saved. The started screen alone could come before the
        // book is stored.
        ServerRule.await(() -> shadowOf(activity).peekNextStartedActivity() != null && bookDao.getBookKey2ById(id) != null);
        settings.destroy(); // its ten-second push upload would reach a later test's server
        return activity;
    }

    /**
     * Share a book: 分享 on the server's book opens the share panel with the platforms; a platform whose app
     * is not on the device (the umeng share stand-in finds none) is reported to the user.
     */
    @Test
    public void shareOpensThePlatformPanelAndReportsAMissingApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BookDetailsActivity activity = Robolectric.buildActivity(BookDetailsActivity.class,
                BookDetailsActivity.newIntentById(app, bookId, "书籍详情", "test")).setup().get();
        TextView titleView = (TextView) activity.findViewById(R.id.act_book_detail_book_name);
        ServerRule.await(() -> title.contentEquals(titleView.getText()));

        activity.findViewById(R.id.act_book_detail_share).performClick();
        // The panel is a dialog, so its grid is found through the latest dialog and not through
        // the activity.
        GridView platforms = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.act_share_panel_gv);
        // Child 0 must exist before it can be clicked.
        ServerRule.await(() -> platforms.getChildCount() > 0);
        assertEquals("QQ", ((ShareItem) ((AdapterItem) platforms.getAdapter().getItem(0)).getData()).getText());
        platforms.performItemClick(platforms.getChildAt(0), 0, 0);
        // The toast is read right after the click, with no wait.
        assertEquals("未安装该应用,无法分享", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Recommendations on the detail: tapping a book under 大家都在看 opens its detail and reports the view
     * (AddDGTask → W:UpLoadDGMessage), which the server counts for that book.
     */
    @Test
    public void tappingARecommendedBookOpensItAndReportsTheView() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppPreferences.setUser(new UserApi().login("", "", "c", null, null));
        BookDetailsActivity activity = Robolectric.buildActivity(BookDetailsActivity.class,
                BookDetailsActivity.newIntentById(app, bookId, "书籍详情", "test")).setup().get();
        android.widget.ListView everybody = activity.findViewById(R.id.act_book_detail_everybody_look_horizontal_list);
        ServerRule.await(() -> everybody.getAdapter() != null && everybody.getAdapter().getCount() > 0);

        // The first recommendation's id, which is checked against the opened detail and the
        // server's count.
        String recommended = ((com.pelverix.model.Book) ((AdapterItem) everybody.getAdapter().getItem(0)).getData()).getBookID();
        everybody.performItemClick(null, 0, 0);
        // The detail intent uses the key "bookId", while the reader's uses "book_id".
        assertEquals(recommended, shadowOf(activity).getNextStartedActivity().getStringExtra("bookId"));
        // The count is exactly 1, so the view was reported once, under this book's key.
        ServerRule.await(() -> server.actionCount("0:" + recommended) == 1);
    }
}
