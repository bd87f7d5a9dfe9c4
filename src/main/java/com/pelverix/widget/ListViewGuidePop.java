package com.pelverix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Side index bar with the letters # and A to Z; touching or sliding over it reports the letter under the
 * finger.
 */
public class ListViewGuidePop extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String letter);
    }

    private static final String[] LETTERS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private OnTouchingLetterChangedListener listener;

    /**
     * -1 while nothing is touched; otherwise the index into LETTERS that is drawn highlighted.
     */
    private int chosen = -1;

    public ListViewGuidePop(Context context) {
        this(context, null);
    }

    public ListViewGuidePop(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ListViewGuidePop(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // 11 sp in pixels, so the letters follow the user's font scale.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11,
                context.getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Each of the 27 letters gets an equal slice of the padded height.
        float itemHeight = height / (float) LETTERS.length;
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        Paint.FontMetrics fm = paint.getFontMetrics();
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == chosen ? 0xFF529BFF : Color.GRAY);
            paint.setFakeBoldText(i == chosen);
            // Ascent is negative, so this puts the middle of the glyph box at the middle of the
            // slice.
            float baseline = getPaddingTop() + itemHeight * i + (itemHeight - fm.descent - fm.ascent) / 2;
            canvas.drawText(LETTERS[i], x, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // With height 540 and no padding, y 100 gives 100 / 540 * 27 = 5, the letter E.
        int index = height <= 0 ? -1 : (int) ((event.getY() - getPaddingTop()) / height * LETTERS.length);
        // Clamped so a finger above or below the bar still reports # or Z; an unmeasured view
        // gives #.
        index = Math.max(0, Math.min(LETTERS.length - 1, index));
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Release only clears the highlight; the listener is not told.
                chosen = -1;
                invalidate();
                break;
            default:
                // The listener hears only changes, so sliding within one letter reports it once.
                if (index != chosen) {
                    chosen = index;
                    if (listener != null) {
                        listener.onTouchingLetterChanged(LETTERS[index]);
                    }
                    invalidate();
                }
                break;
        }
        // Every touch is consumed, so the moves and the up of a gesture keep coming here.
        return true;
    }
}
