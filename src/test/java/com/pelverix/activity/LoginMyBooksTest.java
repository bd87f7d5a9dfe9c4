package com.pelverix.activity;

import static org.junit.Assert.assertFalse;


import com.pelverix.ServerRule;
import com.pelverix.service.SettingService;
import com.pelverix.task.BookListCachingTask;
import com.pelverix.util.AppPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import api.BookApi;
import api.UserApi;

/**
 * After a login (drawer → user centre → 登录) the app keeps the ids of the user's favourites, which the server lists
 * with the legacy GetMyBooks.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginMyBooksTest {

    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void aLoginKeepsTheIdsOfTheUsersFavourites() throws Exception {
        String book = "6f1c2d3e-0000-4000-8000-000000001004";
        // The favourite is added as reader through the API. The user is then cleared so the app
        // starts logged out.
        AppPreferences.setUser(new UserApi().login("reader", "reader123", "c", null, null));
        new BookApi().addOrRemoveFavourite(book, 1, 1);
        AppPreferences.setUser(null);
        // With the id cache emptied, a hit below can only come from the login's load.
        BookListCachingTask.clearBookIdCache();

        // the service the app starts (SupperApplication) keeps them
        ServiceController<SettingService> settings = Robolectric.buildService(SettingService.class).create();
        MainActivity main = ServerRule.openUserCenter();
        ServerRule.login(main, ServerRule.tapInUserCenter(main, "登录"), "reader", "reader123");
        ServerRule.await(() -> BookListCachingTask.containsBookId(book));
        // A book the user has not favourited stays out, so the cache holds only the favourites.
        assertFalse(BookListCachingTask.containsBookId("6f1c2d3e-0000-4000-8000-000000001001"));
        settings.destroy(); // its ten-second push upload would reach a later test's server
    }
}
