package com.pelverix.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelverix.R;
import com.pelverix.ServerRule;
import com.pelverix.db.BookDao;
import com.pelverix.model.User;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import api.UserApi;
import roboguice.RoboGuice;

/**
 * Today's recommendations: the card screen (RecommendTask → C2:api/BookShelf/GetRecBooksByDate) puts a book of the
 * reader's saved category among the day's cards; 加入书架 adds the top card's book to the shelf.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class BookShelfRecommendActivityTest {

    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void todaysCardsHoldTheSavedCategorysBooks() throws Exception {
        User user = rule.tempUser();
        // Category 4 is the saved one whose two books must both be among the cards.
        new UserApi().saveUserCategory(user.getUserID(), "4");
        BookShelfRecommendActivity screen = Robolectric.buildActivity(BookShelfRecommendActivity.class,
                BookShelfRecommendActivity.newIntent(RuntimeEnvironment.getApplication(), "今日推荐")).setup().visible().get();
        StringBuilder texts = new StringBuilder();
        // 雾港谜案 showing means the cards are laid out; the other book is then checked in the same
        // text.
        ServerRule.await(() -> {
            texts.setLength(0);
            ServerRule.collectTexts(screen.getWindow().getDecorView(), texts);
            return texts.indexOf("雾港谜案") >= 0;
        });
        // both books of the saved category (悬疑) are among the day's three cards
        assertTrue(texts.toString(), texts.indexOf("夜航电台") >= 0);

        // 加入书架 puts the top card's book on the shelf, as a right swipe does
        screen.findViewById(R.id.act_bf_commend_collect).performClick();
        // The shelf is read through the screen's own injector.
        BookDao shelf = RoboGuice.getInjector(screen).getInstance(BookDao.class);
        ServerRule.await(() -> {
            // Each poll runs the main looper's due tasks so the add can complete; a count of 1
            // means the tapped book is the only one shelved.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shelf.countBooks() == 1;
        });
    }
}
