package com.pelverix.activity;

import static org.junit.Assert.assertTrue;


import com.pelverix.ServerRule;
import com.pelverix.model.Book;
import com.pelverix.util.AppPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * End-of-book recommendations: the screen after a book's last page (BookTailRecommendTask →
 * C2:api/BookTailRecommend/GetBookTailRecommend) shows a card per category of the reader's channel with its books.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class BookReCommendationActivityTest {

    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void endOfBookShowsCategoryCardsWithTheirBooks() throws Exception {
        rule.tempUser();
        AppPreferences.setHobbyLastSendTagId(2); // the female channel, whatever an earlier test chose
        Book book = new Book();
        book.setBookID("6f1c2d3e-0000-4000-8000-000000001004");
        book.setBookTitle("雾港谜案");
        BookReCommendationActivity screen = Robolectric.buildActivity(BookReCommendationActivity.class,
                BookReCommendationActivity.newIntentWithBook(RuntimeEnvironment.getApplication(), book)).setup().visible().get();
        StringBuilder texts = new StringBuilder();
        ServerRule.await(() -> {
            // Cleared on each poll, so the match reflects only the screen's current texts and not
            // earlier passes.
            texts.setLength(0);
            ServerRule.collectTexts(screen.getWindow().getDecorView(), texts);
            // Both titles must appear next to each other in collection order before the category
            // is checked.
            return texts.indexOf("晚风与你|纸鸢少女") >= 0;
        });
        // that channel has one category, 言情, holding these two books
        assertTrue(texts.toString(), texts.indexOf("言情|") >= 0);
    }
}
