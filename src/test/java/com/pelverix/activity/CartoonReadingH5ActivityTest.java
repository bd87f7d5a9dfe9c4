package com.pelverix.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.pelverix.R;
import com.pelverix.ServerRule;
import com.pelverix.model.Book;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Comics as web pages: the H5 reader opens the first chapter's page from the server's chapter list and, once
 * the page has loaded, injects the reader script the server names (BookStringTask → C:GetBookJs).
 */
@RunWith(RobolectricTestRunner.class)
public class CartoonReadingH5ActivityTest {

    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void chapterPageLoadsAndGetsTheServersReaderScript() throws Exception {
        rule.tempUser();
        Book book = new Book();
        book.setBookID("6f1c2d3e-0000-4000-8000-000000001006");
        book.setBookTitle("纸鸢少女");
        book.setBookFormat("h5");
        CartoonReadingH5Activity activity = Robolectric.buildActivity(CartoonReadingH5Activity.class,
                CartoonReadingH5Activity.createIntent(RuntimeEnvironment.getApplication(), book)).setup().get();
        WebView web = findWebView(activity.findViewById(R.id.act_webview_wv_layout));

        // the chapter page the server's chapter list names (the list may be the one an earlier reading cached)
        ServerRule.await(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).endsWith("/cartoon/100601.html"));
        // the web engine reports the page loaded
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        String script = rule.server.getUrl() + "/cartoon/reader.js";
        ServerRule.await(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith("javascript:"));
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().contains("s.src=\"" + script + "\""));
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView w = findWebView(((ViewGroup) view).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }
}
