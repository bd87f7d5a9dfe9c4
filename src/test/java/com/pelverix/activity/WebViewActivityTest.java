package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.core.sdk.utils.IOUtil;
import com.pelverix.R;
import com.pelverix.ServerRule;
import com.pelverix.util.PathUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Proxy;

/**
 * H5 page bridge (job 50): a page's protocol://openbook link, taken by the web screen's protocol:// handlers
 * (OpenBookHandler), opens that book's detail screen.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void anOpenBookLinkOnThePageOpensTheBookDetail() throws Exception {
        rule.tempUser();
        Intent intent = WebViewActivity.newIntent(RuntimeEnvironment.getApplication(), "活动",
                rule.server.getUrl() + "/act/index.html", false);
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView page = (WebView) activity.findViewById(R.id.act_webview_wv);

        // The jsondata value is JSON, so Uri.encode escapes its braces and quotes to keep the link
        // parsable and the bookid readable by the handler.
        String link = "protocol://openbook?jsondata=" + Uri.encode("{\"bookid\":\"6f1c2d3e-0000-4000-8000-000000001001\"}");
        // True means the client handled the link itself instead of letting the WebView load it.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link));
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookDetailsActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("6f1c2d3e-0000-4000-8000-000000001001", detail.getStringExtra("bookId"));
        // Exactly one screen was started; a second one would mean the link also went out to
        // another app.
        assertNull(shadowOf(activity).getNextStartedActivity());  // the handled link goes to no outside app
    }

    /**
     * H5 page bridge, android_hostsdk.openBook (HostSdkScope): a book not on the shelf is looked up, its first text
     * chapter is fetched from the server (DownloadOnLineFreeBookTask) and the reader opens on it.
     */
    @Test
    public void theBridgeOpenBookFetchesTheFirstChapterAndOpensTheReader() throws Exception {
        rule.tempUser();
        Intent intent = WebViewActivity.newIntent(RuntimeEnvironment.getApplication(), "活动",
                rule.server.getUrl() + "/act/index.html", false);
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView page = (WebView) activity.findViewById(R.id.act_webview_wv);

        // The JSON the page passes through prompt(): bridge name, method, argument types and
        // arguments. Here the one argument is the book id as a string.
        String call = "{\"bridge\":\"android_hostsdk\",\"method\":\"openBook\",\"types\":[\"string\"],\"args\":[\"6f1c2d3e-0000-4000-8000-000000001001\"]}";
        // JsPromptResult's constructor is hidden from the SDK, so it is built by reflection. The
        // ResultReceiver is a proxy that ignores every callback, so the handler's confirm goes
        // nowhere.
        Class<?> receiver = Class.forName("android.webkit.JsResult$ResultReceiver");
        JsPromptResult result = ReflectionHelpers.callConstructor(JsPromptResult.class, ClassParameter.from(receiver,
                Proxy.newProxyInstance(receiver.getClassLoader(), new Class<?>[]{receiver}, (p, m, a) -> null)));
        // True means the chrome client took the prompt as a bridge call; its answer is in the
        // result's string.
        assertTrue(shadowOf(page).getWebChromeClient().onJsPrompt(page, page.getUrl(), call, "", result));
        // The answer carries code 200 on success. The answer itself is the failure message.
        assertTrue(result.getStringResult(), result.getStringResult().contains("\"code\":200"));
        // The reader starts only after the chapter is fetched. peek leaves the intent in place for
        // the get below.
        ServerRule.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookReadingActivityNew.class.getName(), reader.getComponent().getClassName());
        assertEquals("6f1c2d3e-0000-4000-8000-000000001001", reader.getStringExtra("book_id"));
        // the first chapter's text, as the server gave it, is kept for the reader
        assertTrue(IOUtil.getFileForText(PathUtil.getOnlineBookFile("6f1c2d3e-0000-4000-8000-000000001001", "100101"))
                .contains("山村的清晨总是很安静。陆川在溪边捡到一柄断剑"));
    }
}
