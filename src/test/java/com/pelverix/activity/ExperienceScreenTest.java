package com.pelverix.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.ServerRule;
import com.pelverix.model.ReadTimeItem;
import com.pelverix.model.UpdateProgressParam;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import api.BookApi;
import api.UserApi;

/**
 * Reading record (user centre → own home page → 我的阅历): ExperienceInfoLoadTask asks the server for the categories of
 * the books read (FindUserFavoriteCategories), the reading time per part of the day (FindUserReadTimes) and the totals
 * (FindUserExperience), made from the reading the app reported (W:AddReadTime, W:SyncCloudBooks).
 */
@RunWith(RobolectricTestRunner.class)
public class ExperienceScreenTest {

    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void readingRecordShowsTheCategoriesAndTimeOfTheBooksRead() throws Exception {
        // The reading reported below is recorded for this user.
        rule.namedUser("reader27", "pw27");
        // an hour each in two 言情 books (ReadLog → W:AddReadTime) and progress in a 玄幻 one (W:SyncCloudBooks)
        new BookApi().addReadTime("m27", Arrays.asList(
                new ReadTimeItem("6f1c2d3e-0000-4000-8000-000000001003", 3600, "2026-01-01 10:00:00"),
                new ReadTimeItem("6f1c2d3e-0000-4000-8000-000000001006", 3600, "2026-01-01 22:30:00")));
        // This book's progress counts as read, which adds 玄幻 and a third book to the two 言情 ones.
        new UserApi().syncCloudBooks(Collections.singletonList(
                new UpdateProgressParam("6f1c2d3e-0000-4000-8000-000000001001", 2, 0.5f, 0.4f, "2026-01-02 10:00:00")));

        UserExperienceActivityNew record = Robolectric.buildActivity(UserExperienceActivityNew.class,
                ServerRule.tapOnHomePage("reader27", R.id.head_ph_card_user_experiences)).setup().visible().get();
        TextView first = (TextView) record.findViewById(R.id.act_exp_new_like_book_type1);
        // The three loads are asynchronous, so the first category is awaited before the other
        // fields are read.
        ServerRule.await(() -> "言情".contentEquals(first.getText()));
        // 言情 comes first with two books and 玄幻 second with one.
        assertEquals("玄幻", text(record, R.id.act_exp_new_like_book_type2));
        assertEquals("3", text(record, R.id.act_exp_new_have_read_num));
        // The two 3600-second entries make 7200 s, shown as 2 (hours).
        assertEquals("2", text(record, R.id.act_exp_new_read_time_num));
    }

    private static String text(UserExperienceActivityNew screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
