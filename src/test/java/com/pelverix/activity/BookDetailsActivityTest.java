package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelverix.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import api.ApiClient;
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

    /**
     * The server's first book. The screen asks for details only for ids of 30 or more characters (as the
     * real server's ids are), so a shorter catalogue id is served here under a long one.
     */
    @Before
    public void startServer() throws Exception {
        String catalog = new String(Files.readAllBytes(new File("stubs/server/catalog.json").toPath()), StandardCharsets.UTF_8);
        JsonObject first = JsonParser.parseString(catalog).getAsJsonObject().getAsJsonArray("books").get(0).getAsJsonObject();
        bookId = first.get("id").getAsString();
        title = first.get("title").getAsString();
        author = first.get("author").getAsString();
        if (bookId.length() < 30) {
            String longId = "6f1c2d3e-0000-4000-8000-00000000" + bookId;
            catalog = catalog.replace("\"" + bookId + "\"", "\"" + longId + "\"");
            bookId = longId;
        }
        File file = File.createTempFile("catalog", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), catalog.getBytes(StandardCharsets.UTF_8));
        server = new AppServer(file).start(0);
        System.setProperty(ApiClient.SERVER_PROPERTY, server.getUrl());
    }

    @After
    public void stopServer() {
        System.setProperty(ApiClient.SERVER_PROPERTY, "http://127.0.0.1:9");
        server.stop();
    }

    @Test
    public void openingABookShowsItsTitleAndAuthor() throws Exception {
        Intent intent = BookDetailsActivity.newIntentById(RuntimeEnvironment.getApplication(), bookId, "书籍详情", "test");
        BookDetailsActivity activity = Robolectric.buildActivity(BookDetailsActivity.class, intent).setup().get();
        TextView titleView = (TextView) activity.findViewById(R.id.act_book_detail_book_name);
        TextView authorView = (TextView) activity.findViewById(R.id.act_book_detail_author);
        for (int i = 0; i < 200 && !title.contentEquals(titleView.getText()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(title, titleView.getText().toString());
        assertEquals(author, authorView.getText().toString());
    }
}
