package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.pelverix.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Push landing: a tapped notification whose payload lands on a book (body → custom → land, type 7) is
 * handed to the open main screen, which passes it to LandUtil and so opens that book's detail.
 */
@RunWith(RobolectricTestRunner.class)
public class MiPushHandActivityTest {

    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void tappedBookPushOpensTheBookDetailThroughTheMainScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // landType "7" with one parameter; param1 is the book id that must come back as the bookId
        // extra.
        JsonObject land = new JsonObject();
        land.addProperty("landType", "7");
        land.addProperty("param1", "6f1c2d3e-0000-4000-8000-000000001004");
        land.addProperty("paramCount", 1);
        JsonObject custom = new JsonObject();
        custom.add("land", land);
        JsonObject body = new JsonObject();
        body.addProperty("title", "雾港谜案更新了");
        // custom goes in as a string holding JSON, not as a nested object, inside body.
        body.addProperty("custom", custom.toString());
        JsonObject message = new JsonObject();
        message.addProperty("display_type", "notification");
        message.add("body", body);

        // the app is open on its main screen when the notification is tapped
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Drains what the main screen started on its own, so the next started intent read below is
        // the one the push caused. The loop body is empty on purpose.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what the main screen itself opened at its start
        }

        MiPushHandActivity push = Robolectric.buildActivity(MiPushHandActivity.class,
                new Intent(app, MiPushHandActivity.class).putExtra("body", message.toString())).setup().get();
        // Waits for both the push screen finishing and an intent being queued, since the book
        // opens through the main screen, not from the push screen itself.
        ServerRule.await(() -> push.isFinishing() && shadowOf(app).peekNextStartedActivity() != null);
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(BookDetailsActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("6f1c2d3e-0000-4000-8000-000000001004", detail.getStringExtra("bookId"));
        main.pause();
    }
}
