package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.ServerRule;
import com.pelverix.model.User;
import com.pelverix.util.AppPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import api.CommunityApi;
import api.UserApi;

/**
 * A book detail's 书友评论 row shows when the comment was written, its rating as stars and its likes and replies.
 */
@RunWith(RobolectricTestRunner.class)
public class BookCommentRowsTest {

    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void aCommentRowShowsItsDateStarsLikesAndReplies() throws Exception {
        String book = "6f1c2d3e-0000-4000-8000-000000001001";
        rule.tempUser();
        // A rating of 7 shows as 3.5 stars below: the row halves the value, 7 / 2 = 3.5.
        String comment = new CommunityApi().addBookComment(book, "书评", "好书", 7);
        // Signs out so the next login creates a second user. That user's like and reply give the
        // counts of 1.
        AppPreferences.setUser(null);
        User other = new UserApi().login("", "", "c", null, null);
        AppPreferences.setUser(other);
        new CommunityApi().praiseComment(other.getUserID(), comment);
        new CommunityApi().addCommentReply(comment, null, "同意");

        BookDetailsActivity detail = Robolectric.buildActivity(BookDetailsActivity.class, BookDetailsActivity
                .newIntentById(RuntimeEnvironment.getApplication(), book, "书籍详情", "test")).setup().visible().get();
        ListView comments = (ListView) detail.findViewById(R.id.act_book_detail_comments_linear_layout);
        // Exactly one row is expected: the comment written above.
        ServerRule.await(() -> comments.getAdapter() != null && comments.getAdapter().getCount() == 1);
        // The row is built from the adapter directly, so the checks do not depend on the list
        // having laid out its children.
        View row = comments.getAdapter().getView(0, null, comments);
        // A delta of 0 is fine because 3.5 is exact as a float.
        assertEquals(3.5f, ((RatingBar) row.findViewById(R.id.layout_comment_banner_rating_id)).getRating(), 0f);
        // The comment was written moments ago, so its date is relative. The failure message shows
        // the actual text.
        assertTrue(text(row, R.id.item_bcc_frag_list_date), text(row, R.id.item_bcc_frag_list_date).endsWith("分钟前"));
        assertEquals("点赞 1", text(row, R.id.item_bcc_frag_list_well));
        assertEquals("评论 1", text(row, R.id.item_bcc_frag_list_comment));

        // a tap on the row opens the comment's page, titled with the book
        TextView title = (TextView) detail.findViewById(R.id.act_book_detail_book_name);
        // The opened page's title must equal this text. Waiting until it is filled keeps the title
        // from being compared while still empty.
        ServerRule.await(() -> title.getText().length() > 0);
        Intent page = ServerRule.started(() -> comments.performItemClick(row, 0, 0));
        // The page's url has to carry the comment id.
        assertTrue(page.getStringExtra("url"), page.getStringExtra("url").contains(comment));
        assertEquals(title.getText().toString(), page.getStringExtra("title"));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
