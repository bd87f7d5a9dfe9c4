package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.pelverix.R;
import com.pelverix.ServerRule;
import com.pelverix.db.BookDao;
import com.pelverix.model.Book;
import com.pelverix.service.SettingService;
import com.pelverix.util.AppPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import roboguice.RoboGuice;

/**
 * 发现 → 书评广场 on a server with no comments yet: the screen opens and 更多 lists the shelf's
 * online books by their titles (FollowBookAdapter's rows).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class BookCommentBoutiqueLayoutTest {

    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void commentSquareOpensAndListsTheFollowedBook() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        AppPreferences.setLastInstallVersionCode(SettingService.getVersionCode());
        rule.tempUser();
        for (int i = 1; i <= 4; i++) { // more than the header's three slots
            Book book = new Book();
            // The ids end in 1001 to 1004, and all of them are books the test server knows.
            book.setBookID("6f1c2d3e-0000-4000-8000-00000000100" + i);
            // The checked title goes on the fourth book, the one past the header's three slots.
            book.setBookTitle(i == 4 ? "星河剑歌" : "书" + i);
            // The square lists only the shelf's online books, so each book is marked online.
            book.setBookFormat("online");
            book.setGroupId(0);
            // Saved straight into the local shelf, with no server call.
            RoboGuice.getInjector(app).getInstance(BookDao.class).saveBook(book);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, MainActivity.createIntent(app)).setup().visible().get();
        ServerRule.tapText(main.findViewById(android.R.id.tabs), "发现");
        View list = main.findViewById(R.id.frag_search_list_view);
        ServerRule.await(() -> ServerRule.findText(list, "书评广场") != null);
        Intent square = ServerRule.started(() -> ServerRule.tapText(list, "书评广场"));
        assertEquals(BookCommentBoutiqueActivity.class.getName(), square.getComponent().getClassName());

        BookCommentBoutiqueActivity boutique = Robolectric.buildActivity(BookCommentBoutiqueActivity.class, square).setup().visible().get();
        // 更多 shows up only after the screen has loaded, so it is waited for before the tap.
        ServerRule.await(() -> ServerRule.findText(boutique.getWindow().getDecorView(), "更多") != null);
        ServerRule.tapText(boutique.getWindow().getDecorView(), "更多");
        View follows = boutique.findViewById(R.id.act_book_comment_boutique_follow_list);
        // Searched inside the follow list only, so a title elsewhere on the screen does not count.
        ServerRule.await(() -> ServerRule.findText(follows, "星河剑歌") != null);
    }
}
