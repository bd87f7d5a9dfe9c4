package com.pelverix.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Book comment stars: on the add screen (book detail → 暂无评论，点击发表第一条评论) a tap on the second star sets the
 * rating there (还行吧, from the five stars it starts with), and the comment is sent with that rating (doubled).
 */
@RunWith(RobolectricTestRunner.class)
public class CommentsAddRatingLayoutTest {

    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void aTappedStarIsTheSentRating() throws Exception {
        rule.namedUser("reader25", "pw25");
        BookDetailsActivity detail = Robolectric.buildActivity(BookDetailsActivity.class, BookDetailsActivity.newIntentById(
                RuntimeEnvironment.getApplication(), "6f1c2d3e-0000-4000-8000-000000001002", "书籍详情", "test")).setup().visible().get();
        // The empty-list line holds the text tapped next, so the detail screen's comment load must
        // have returned first.
        ServerRule.await(() -> detail.findViewById(R.id.act_book_detail_is_empty).isShown());
        // The add screen is built from the intent the detail screen started, so it gets the book
        // that screen passes.
        Intent write = ServerRule.started(() -> ServerRule.tapText(detail.getWindow().getDecorView(), "暂无评论，点击发表第一条评论"));
        CommentsAddActivity add = Robolectric.buildActivity(CommentsAddActivity.class, write).setup().visible().get();

        RatingBar stars = (RatingBar) add.findViewById(R.id.act_comments_add_rating_bar);
        // This point lies a third of the way across the inner width, inside the second of five
        // equal stars. With 500 px inside the padding, x is left padding + 165, and the second
        // star spans 100 to 200.
        float x = stars.getPaddingLeft() + (stars.getWidth() - stars.getPaddingLeft() - stars.getPaddingRight()) * 0.33f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a tap, and the rating bar takes its
        // value from the touch position.
        stars.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, stars.getHeight() / 2f, 0));
        stars.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, stars.getHeight() / 2f, 0));
        assertEquals("还行吧", ((TextView) add.findViewById(R.id.act_comments_add_rating_desc)).getText().toString());

        ((EditText) add.findViewById(R.id.act_comments_add_et_content)).setText("前面慢，后面还行");
        add.findViewById(R.id.act_comments_add_send_commit).performClick();
        ServerRule.await(add::isFinishing);
        // The result carries the rating doubled and truncated: 2 stars are sent as 4, and 1.5 as
        // 3.
        assertEquals((int) (stars.getRating() * 2), shadowOf(add).getResultIntent().getIntExtra("rating", 0));
    }
}
