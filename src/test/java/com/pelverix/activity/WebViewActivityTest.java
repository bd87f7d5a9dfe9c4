package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.pelverix.R;
import com.pelverix.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

        String link = "protocol://openbook?jsondata=" + Uri.encode("{\"bookid\":\"1001\"}");
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link));
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookDetailsActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1001", detail.getStringExtra("bookId"));
        assertNull(shadowOf(activity).getNextStartedActivity());  // the handled link goes to no outside app
    }
}
