package com.pelverix.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.TextPaint;
import android.view.View.MeasureSpec;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The book detail's brief comment (编辑推荐): the badge, then the text broken into lines. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real text widths for the line breaks
public class BriefCommentViewTest {

    private static final String TEXT = "少年持一柄断剑，踏上寻找星河源头的旅程。";

    /** A text that just fits the full width takes a second line once the badge is beside it, from the first measure on. */
    @Test
    public void firstMeasureLeavesRoomForTheBadge() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BriefCommentView view = new BriefCommentView(activity);
        view.setText(TEXT);
        float density = activity.getResources().getDisplayMetrics().density;
        TextPaint paint = new TextPaint();
        paint.setTextSize(14 * density + 0.5f);
        // the text and the half gap after the badge, without the badge
        int width = (int) Math.ceil(paint.measureText(TEXT) + (10 * density + 0.5f) / 2) + 1;
        int spec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

        view.measure(spec, unspecified);
        int first = view.getMeasuredHeight();
        view.measure(spec, unspecified);
        assertEquals(view.getMeasuredHeight(), first);
        assertTrue(first > paint.getFontMetrics().descent - paint.getFontMetrics().ascent + 1);
    }

    /** A longer text set after the view was laid out gets the height its lines need. */
    @Test
    public void longerTextAfterLayoutGrowsTheView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BriefCommentView view = new BriefCommentView(activity);
        FrameLayout frame = new FrameLayout(activity);
        frame.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        view.setText("好书");
        activity.setContentView(frame);
        shadowOf(Looper.getMainLooper()).idle();
        int oneLine = view.getHeight();
        assertTrue(oneLine > 0);

        StringBuilder longer = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            longer.append(TEXT);
        }
        view.setText(longer.toString());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view.getHeight() + " vs " + oneLine, view.getHeight() > oneLine);
    }
}
