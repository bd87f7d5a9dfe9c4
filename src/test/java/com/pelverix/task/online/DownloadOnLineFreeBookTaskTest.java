package com.pelverix.task.online;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.pelverix.model.Book;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.model.User;
import com.pelverix.util.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The chapter-access decision: free chapter, not logged in, whole-book purchase, too few coins,
 * payment to confirm.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadOnLineFreeBookTaskTest {

    private static OnLineChapterInfo chapter(int coin) {
        return new Gson().fromJson("{\"id\":\"c1\",\"coin\":" + coin + "}", OnLineChapterInfo.class);
    }

    private static Book onlineBook(String id) {
        Book b = new Book();
        b.setBookID(id);
        b.setBookFormat("online");
        b.setPurchaseFlag(1);
        return b;
    }

    @Test
    public void chapterStateBranches() throws Exception {
        AppPreferences.setUser(null);
        Book book = onlineBook("b1");
        assertEquals(DownloadOnLineFreeBookTask.STATE_OK, DownloadOnLineFreeBookTask.getChapterState(chapter(0), book, 10));
        assertEquals(DownloadOnLineFreeBookTask.STATE_NOT_LOGGED_IN, DownloadOnLineFreeBookTask.getChapterState(chapter(10), book, 10));

        User user = new User();
        user.setUserID("u1");
        user.setAndroidGoldNum(0);
        AppPreferences.setUser(user);

        Book txt = onlineBook("b2");
        txt.setBookFormat("txt");
        txt.setBookScore(1.5f);
        assertEquals(DownloadOnLineFreeBookTask.STATE_NEED_BUY_ALL, DownloadOnLineFreeBookTask.getChapterState(chapter(10), txt, 10));

        Book discounted = onlineBook("b3");
        discounted.setBookTag(130);
        discounted.setEndDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
                .format(new Date(System.currentTimeMillis() + 86400000L)));
        assertEquals(DownloadOnLineFreeBookTask.STATE_COIN_NOT_ENOUGH, DownloadOnLineFreeBookTask.getChapterState(chapter(10), discounted, 10));

        user.setAndroidGoldNum(100);
        AppPreferences.setUser(user);
        assertEquals(DownloadOnLineFreeBookTask.STATE_NEED_PAY, DownloadOnLineFreeBookTask.getChapterState(chapter(10), discounted, 10));
    }
}
