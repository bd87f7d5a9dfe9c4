package com.pelverix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * On/off switch of the settings rows: a rounded track, blue when on, with a round knob on the side of the
 * state. A tap toggles it and reports to the OnCheckedChangeListener.
 */
public class MyToggleButton extends CompoundButton {

    private static final int COLOR_ON = 0xFF529BFF;
    private static final int COLOR_OFF = 0xFFD5D5D5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private final float density;

    public MyToggleButton(Context context) {
        this(context, null);
    }

    public MyToggleButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyToggleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        density = context.getResources().getDisplayMetrics().density;
        // Removes the default background, check mark and label so that onDraw alone paints the
        // switch.
        setBackgroundDrawable(null);
        setButtonDrawable(null);
        setText(null);
        // A tap on a clickable CompoundButton toggles it and notifies the OnCheckedChangeListener.
        setClickable(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Wants 46x26 dp plus padding, which is 92x52 px at density 2; resolveSize lets the
        // parent's spec override it.
        int width = (int) (46 * density) + getPaddingLeft() + getPaddingRight();
        int height = (int) (26 * density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        float height = bottom - top;
        // Padding larger than the view leaves nothing to draw, and the knob radius would go
        // negative.
        if (right - left <= 0 || height <= 0) {
            return;
        }
        track.set(left, top, right, bottom);
        paint.setColor(isChecked() ? COLOR_ON : COLOR_OFF);
        canvas.drawRoundRect(track, height / 2, height / 2, paint);
        float inset = 2 * density;
        // The knob sits 2 dp inside the track: a 52 px height at density 2 gives inset 4 and
        // radius 22.
        float radius = height / 2 - inset;
        float cx = isChecked() ? right - inset - radius : left + inset + radius;
        paint.setColor(isEnabled() ? Color.WHITE : 0xFFF2F2F2);
        canvas.drawCircle(cx, top + height / 2, radius, paint);
    }
}
