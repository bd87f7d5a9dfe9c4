package com.pelverix.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import api.ApiClient;
import server.AppServer;

/**
 * Search: a keyword opened from another screen lists the server's books that match it.
 */
@RunWith(RobolectricTestRunner.class)
public class BookSearchActivityTest {

    private AppServer server;

    @Before
    public void startServer() throws Exception {
        server = new AppServer().start(0);
        System.setProperty(ApiClient.SERVER_PROPERTY, server.getUrl());
    }

    @After
    public void stopServer() {
        System.setProperty(ApiClient.SERVER_PROPERTY, "http://127.0.0.1:9");
        server.stop();
    }

    @Test
    public void keywordListsMatchingBooks() throws Exception {
        BookSearchActivity search = Robolectric.buildActivity(BookSearchActivity.class,
                BookSearchActivity.newIntentWithKeyWord(RuntimeEnvironment.getApplication(), "星河"))
                .setup().visible().get();
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < 100 && texts.indexOf("星河剑歌") < 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            texts.setLength(0);
            collectTexts(search.getWindow().getDecorView(), texts);
        }
        assertTrue(texts.toString(), texts.indexOf("星河剑歌") >= 0);
        assertTrue(texts.toString(), texts.indexOf("林远舟") >= 0);
    }

    private static void collectTexts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }
}
