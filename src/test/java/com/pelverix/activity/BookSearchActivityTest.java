package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.pelverix.R;
import com.pelverix.ServerRule;
import com.pelverix.adapter.AdapterItem2;
import com.pelverix.model.SearchHotWordsItem;
import com.pelverix.model.SearchLenovoItem;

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

    /**
     * Unlike the other tests, each test here starts and stops its own server.
     */
    private AppServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server take any free port, which is then handed to the app.
        server = new AppServer().start(0);
        System.setProperty(ApiClient.SERVER_PROPERTY, server.getUrl());
    }

    @After
    public void stopServer() {
        // Requests sent after the test go to a port no server here uses, so they fail instead of
        // reaching a server that has stopped.
        System.setProperty(ApiClient.SERVER_PROPERTY, "http://127.0.0.1:9");
        server.stop();
    }

    @Test
    public void keywordListsMatchingBooks() throws Exception {
        BookSearchActivity search = Robolectric.buildActivity(BookSearchActivity.class,
                BookSearchActivity.newIntentWithKeyWord(RuntimeEnvironment.getApplication(), "星河"))
                .setup().visible().get();
        StringBuilder texts = new StringBuilder();
        // Polls at most 100 rounds, rebuilding the text each round. idleFor only advances the main
        // looper's clock, and the real 20 ms sleep gives the network thread time to answer.
        for (int i = 0; i < 100 && texts.indexOf("星河剑歌") < 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            texts.setLength(0);
            ServerRule.collectTexts(search.getWindow().getDecorView(), texts);
        }
        assertTrue(texts.toString(), texts.indexOf("星河剑歌") >= 0);
        assertTrue(texts.toString(), texts.indexOf("林远舟") >= 0);
    }

    /** Hot words (SearchHotWordsRankTask, C2:api/SearchHotWords/GetSearchHotWords) show when search opens. */
    @Test
    public void openingShowsTheHotWords() throws Exception {
        BookSearchActivity search = Robolectric.buildActivity(BookSearchActivity.class,
                BookSearchActivity.newIntent(RuntimeEnvironment.getApplication())).setup().visible().get();
        View hotCards = search.findViewById(R.id.header_search_history_commend_book_parent);
        AdapterView<?> hotGrid = (AdapterView<?>) search.findViewById(R.id.act_book_search_keyword_parent_layout);
        StringBuilder cards = new StringBuilder();
        for (int i = 0; i < 100 && hotGrid.getCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        ServerRule.collectTexts(hotCards, cards);
        // the first three words are the rank cards, the rest fill the grid
        assertTrue(cards.toString(), cards.indexOf("星河剑歌|") >= 0 && cards.indexOf("林远舟|") >= 0);
        // Three words become rank cards, so a grid of one means the server gave four hot words.
        assertEquals(1, hotGrid.getCount());
        assertEquals("晚风", ((SearchHotWordsItem) ((AdapterItem2) hotGrid.getItemAtPosition(0)).getData()).getWords());
    }

    /** Typing asks for suggestions (SearchLenovoTask, C2:api/SearchLenovo/GetSearchLenovo); an author suggestion opens the author page. */
    @Test
    public void typingSuggestsBooksAndAuthorsAndTheAuthorOpensHisPage() throws Exception {
        BookSearchActivity search = Robolectric.buildActivity(BookSearchActivity.class,
                BookSearchActivity.newIntent(RuntimeEnvironment.getApplication())).setup().visible().get();
        ((EditText) search.findViewById(R.id.layout_actionbar_search_txt_new)).setText("林");
        ListView suggestions = (ListView) search.findViewById(R.id.act_book_search_lenovo_list);
        int author = -1;
        // Poll until the author's suggestion appears; p records where it is so that row can be
        // clicked.
        for (int i = 0; i < 100 && author < 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            for (int p = 0; p < suggestions.getCount(); p++) {
                Object item = ((AdapterItem2) suggestions.getItemAtPosition(p)).getData();
                if (item instanceof SearchLenovoItem && "林远舟".equals(((SearchLenovoItem) item).getName())) {
                    author = p;
                }
            }
        }
        assertTrue(author >= 0);
        StringBuilder texts = new StringBuilder();
        ServerRule.collectTexts(suggestions, texts);
        // Book suggestions must show alongside the author for the same typed character.
        assertTrue(texts.toString(), texts.indexOf("星河剑歌") >= 0 && texts.indexOf("都市修真录") >= 0);
        // A null view is enough here; both the position and the id are the author's row.
        suggestions.performItemClick(null, author, author);
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(AuthorHomePageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("林远舟", next.getStringExtra("authorName"));
    }
}
