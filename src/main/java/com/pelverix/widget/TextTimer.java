package com.pelverix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Countdown shown as "d天 hh:mm:ss", the numbers on small rounded boxes; it ticks every second while shown
 * and stops at 00:00:00.
 */
public class TextTimer extends View {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();

    private int textColor = Color.WHITE;
    private int colonColor = Color.WHITE;
    private int textBackgroundColor = 0x80000000;
    private boolean dayHasBackground = false;

    /**
     * SystemClock.elapsedRealtime() at which the countdown reaches zero.
     */
    private long endRealtime = 0;

    private final float boxPadding;
    private final float boxRadius;
    private final float gap;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            invalidate();
            if (remaining() > 0) {
                // Waits until the remaining time next crosses a whole second, so the shown second
                // changes on time. For example, 4300 ms left gives a 300 ms delay, and 4000 ms
                // left gives 1000 ms.
                postDelayed(this, 1000 - remaining() % 1000);
            }
        }
    };

    public TextTimer(Context context) {
        this(context, null);
    }

    public TextTimer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextTimer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = context.getResources().getDisplayMetrics().density;
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                context.getResources().getDisplayMetrics()));
        boxPadding = 3 * density;
        boxRadius = 2 * density;
        gap = 2 * density;
    }

    /**
     * Counts down to the given time (ms since the epoch).
     */
    public void setDuration(long endTimeMillis) {
        // The wall clock is read once here; later clock changes do not move the end.
        setRealDuration(endTimeMillis - System.currentTimeMillis());
    }

    /**
     * Counts down the given number of ms from now.
     */
    public void setRealDuration(long durationMillis) {
        // elapsedRealtime does not follow wall-clock changes, so changing the clock does not move
        // the end. A negative duration counts as zero and shows 00:00:00 at once.
        endRealtime = SystemClock.elapsedRealtime() + Math.max(durationMillis, 0);
        // Drops any pending tick so only one tick chain runs; the post below draws at once and
        // starts the new chain.
        removeCallbacks(tick);
        // The width depends on whether the day part is shown.
        requestLayout();
        post(tick);
    }

    public void setTextBackgroundColor(int color) {
        textBackgroundColor = color;
        invalidate();
    }

    public void setDayHasBackground(boolean dayHasBackground) {
        this.dayHasBackground = dayHasBackground;
        invalidate();
    }

    public void setColonColor(int color) {
        colonColor = color;
        invalidate();
    }

    private long remaining() {
        return Math.max(endRealtime - SystemClock.elapsedRealtime(), 0);
    }

    /**
     * @return days (empty when none) followed by hours, minutes, seconds
     */
    private String[] parts() {
        // Rounds up to whole seconds, so 00:00:00 appears only when nothing is left. For example,
        // 1 ms shows 00:00:01, and 86 400 500 ms is 86 401 s, shown as 1天 00:00:01.
        long seconds = (remaining() + 999) / 1000;
        long days = seconds / 86400;
        seconds %= 86400;
        return new String[]{days > 0 ? String.valueOf(days) : "", two(seconds / 3600), two(seconds / 60 % 60),
                two(seconds % 60)};
    }

    private static String two(long n) {
        return n < 10 ? "0" + n : String.valueOf(n);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        String[] parts = parts();
        float width = 0;
        if (parts[0].length() > 0) {
            // Must match onDraw: the number box, a gap, "天" and a gap. The box padding is counted
            // even when the day number has no background.
            width += textPaint.measureText(parts[0]) + 2 * boxPadding + gap + textPaint.measureText("天") + gap;
        }
        for (int i = 1; i < 4; i++) {
            width += textPaint.measureText(parts[i]) + 2 * boxPadding;
        }
        // Two colons, each with a gap on both sides.
        width += 2 * (2 * gap + textPaint.measureText(":"));
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float height = fm.descent - fm.ascent + 2 * boxPadding;
        setMeasuredDimension(resolveSize((int) Math.ceil(width) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize((int) Math.ceil(height) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String[] parts = parts();
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float boxHeight = fm.descent - fm.ascent + 2 * boxPadding;
        // Centres the box row vertically inside the padding.
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - boxHeight) / 2;
        // ascent is negative, so the text top sits boxPadding below the box top.
        float baseline = top + boxPadding - fm.ascent;
        float x = getPaddingLeft();
        if (parts[0].length() > 0) {
            x = drawNumber(canvas, parts[0], x, top, boxHeight, baseline, dayHasBackground) + gap;
            // "天" uses the colon colour, not the text colour.
            textPaint.setColor(colonColor);
            canvas.drawText("天", x, baseline, textPaint);
            x += textPaint.measureText("天") + gap;
        }
        for (int i = 1; i < 4; i++) {
            x = drawNumber(canvas, parts[i], x, top, boxHeight, baseline, true);
            if (i < 3) {
                x += gap;
                textPaint.setColor(colonColor);
                canvas.drawText(":", x, baseline, textPaint);
                x += textPaint.measureText(":") + gap;
            }
        }
    }

    private float drawNumber(Canvas canvas, String text, float x, float top, float height, float baseline,
                             boolean background) {
        float width = textPaint.measureText(text) + 2 * boxPadding;
        if (background) {
            boxPaint.setColor(textBackgroundColor);
            box.set(x, top, x + width, top + height);
            canvas.drawRoundRect(box, boxRadius, boxRadius, boxPaint);
        }
        textPaint.setColor(textColor);
        canvas.drawText(text, x + boxPadding, baseline, textPaint);
        return x + width;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(tick);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the ticks that onDetachedFromWindow removed, but only while time is left.
        if (remaining() > 0) {
            post(tick);
        }
    }
}
