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
 * 发现 → 书评广场 on a server with no comments yet: the screen opens and its followed-books list shows the shelf's
 * online book by its title (FollowBookAdapter's rows).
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
        Book book = new Book();
        book.setBookID("6f1c2d3e-0000-4000-8000-000000001001");
        book.setBookTitle("星河剑歌");
        book.setBookFormat("online");
        book.setGroupId(0);
        RoboGuice.getInjector(app).getInstance(BookDao.class).saveBook(book);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, MainActivity.createIntent(app)).setup().visible().get();
        ServerRule.tapText(main.findViewById(android.R.id.tabs), "发现");
        View list = main.findViewById(R.id.frag_search_list_view);
        ServerRule.await(() -> ServerRule.findText(list, "书评广场") != null);
        Intent square = ServerRule.started(() -> ServerRule.tapText(list, "书评广场"));
        assertEquals(BookCommentBoutiqueActivity.class.getName(), square.getComponent().getClassName());

        BookCommentBoutiqueActivity boutique = Robolectric.buildActivity(BookCommentBoutiqueActivity.class, square).setup().visible().get();
        View follows = boutique.findViewById(R.id.act_book_comment_boutique_follow_list);
        ServerRule.await(() -> ServerRule.findText(follows, "星河剑歌") != null);
    }
}
