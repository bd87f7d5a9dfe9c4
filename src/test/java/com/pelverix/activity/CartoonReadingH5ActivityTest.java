package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelverix.R;
import com.pelverix.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Comics as web pages: 阅读 on the detail of the catalogue's H5 comic opens the H5 reader, which opens the first
 * chapter's page from the server's chapter list and, once the page has loaded, injects the reader script the
 * server names (BookStringTask → C:GetBookJs).
 */
@RunWith(RobolectricTestRunner.class)
public class CartoonReadingH5ActivityTest {

    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void chapterPageLoadsAndGetsTheServersReaderScript() throws Exception {
        rule.tempUser();
        // The comic is taken from the catalogue file, so the test follows whatever the server
        // serves.
        JsonObject comic = h5Comic();
        BookDetailsActivity detail = Robolectric.buildActivity(BookDetailsActivity.class, BookDetailsActivity.newIntentById(
                RuntimeEnvironment.getApplication(), comic.get("id").getAsString(), "书籍详情", "test")).setup().get();
        TextView titleView = (TextView) detail.findViewById(R.id.act_book_detail_book_name);
        // The title showing means the detail has loaded, so the 阅读 tap has a book to open.
        ServerRule.await(() -> comic.get("title").getAsString().contentEquals(titleView.getText()));
        detail.findViewById(R.id.act_detail_bottom_layout_reading).performClick();
        // on mobile data (Robolectric's network) the detail asks first; going on opens the reader
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_cartoon_net_status_tip_submit).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(CartoonReadingH5Activity.class.getName(), next.getComponent().getClassName());
        CartoonReadingH5Activity activity = Robolectric.buildActivity(CartoonReadingH5Activity.class, next).setup().get();
        WebView web = ServerRule.findView(activity.findViewById(R.id.act_webview_wv_layout), WebView.class);

        // the chapter page the server's chapter list names (the list may be the one an earlier reading cached)
        String chapter = comic.getAsJsonArray("chapters").get(0).getAsJsonObject().get("id").getAsString();
        // The chapter page is loaded from the server's /cartoon/<chapter id>.html.
        ServerRule.await(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).endsWith("/cartoon/" + chapter + ".html"));
        // the web engine reports the page loaded
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        String script = rule.server.getUrl() + "/cartoon/reader.js";
        // The script is injected as a javascript: URL loaded after the page finishes.
        ServerRule.await(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith("javascript:"));
        // The injected code must set a script element's src to the server's reader.js.
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().contains("s.src=\"" + script + "\""));
    }

    /** The catalogue's comic in the H5 format (5). */
    private static JsonObject h5Comic() throws Exception {
        String catalog = new String(Files.readAllBytes(new File("stubs/server/catalog.json").toPath()), StandardCharsets.UTF_8);
        for (JsonElement e : JsonParser.parseString(catalog).getAsJsonObject().getAsJsonArray("books")) {
            // Books without a format are skipped; format 5 marks the H5 comic.
            if (e.getAsJsonObject().has("format") && e.getAsJsonObject().get("format").getAsInt() == 5) {
                return e.getAsJsonObject();
            }
        }
        // If the catalogue loses its H5 comic, the test fails here rather than with a null.
        throw new AssertionError("no H5 comic in the catalogue");
    }
}
