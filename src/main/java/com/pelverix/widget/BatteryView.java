/*
 * Draws a battery icon: a stroked body outline, an inner fill whose width follows the power
 * percentage, and a small solid cap on the right edge. The color is chosen on every draw from the
 * night flag of ReaderStyle, between two colors read from styled attributes. setPower stores the
 * level and invalidates so onDraw repaints with the new fill.
 */
package com.pelverix.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.core.sdk.utils.ScreenUtil;
import com.pelverix.R;
import com.pelverix.core.ReaderStyle;

/**
 * 自定义电量
 */
public class BatteryView extends View {

    /**
     * 电池百分比
     */
    private int mPower = 100;

    /**
     * One dp in pixels, set in init; the cap size is derived from it.
     */
    private int dp1 = 0;

    private int drawColorNew = Color.WHITE;
    private int color_day = Color.parseColor("#a4a39f");
    private int color_night = Color.parseColor("#2b2b2b");

    public BatteryView(Context context) {
        super(context);
        init(context, null);
    }

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // With attrs null, as from the one-argument constructor, the defaults given to getColor
        // are used; any exception leaves the field initial values in place.
        dp1 = ScreenUtil.dip2px(context, 1);
        try {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BatteryView, 0, 0);
            color_day = typedArray.getColor(R.styleable.BatteryView_color_day, Color.parseColor("#a4a39f"));
            color_night = typedArray.getColor(R.styleable.BatteryView_color_night, Color.parseColor("#2b2b2b"));
            typedArray.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Rects and paints are kept across draws and reset each time rather than allocated in onDraw.
     */
    Rect rect = new Rect(0, 0, 0, 0);
    Rect capRect = new Rect(0, 0, 0, 0);
    Rect fillRect = new Rect(0, 0, 0, 0);

    Paint paint = null;
    Paint fillPaint = null;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        // The cap is 2dp wide and 4dp tall; the body outline ends where the cap starts.
        int hederW = 2 * dp1;
        int hederH = 2 * hederW;
        if (paint == null) {
            paint = new Paint();
        }
        // Read on every draw, so a night mode switch shows on the next invalidate.
        drawColorNew = ReaderStyle.isNight() ? color_night : color_day;
        paint.setColor(drawColorNew);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        int left = 0;
        int top = 0;
        rect.left = left;
        rect.top = top;
        rect.right = left + width - hederW;
        rect.bottom = top + height;
        canvas.drawRect(rect, paint);

        float per = mPower / 100f;
        if (fillPaint == null) {
            fillPaint = new Paint(paint);
        }
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(paint.getColor());
        if (per >= 0) {
            // The fill is inset 3px. For example, width 100 and mPower 50 give fillRight = (int)(0.5
            // × 97) = 48.
            int fillRight = left + (int) (per * (width - 3));
            int fillBottom = top + height;
            // Net effect is fillBottom = height - 3, matching the 3px top inset.
            fillBottom += 3 - 2 * 3;
            // Caps the fill at the body's inner right edge. With width 100 and hederW 6, mPower
            // 100 gives 97, clamped to 91.
            if (fillRight > width - hederW - 3) {
                fillRight = width - hederW - 3;
            }
            fillRect.left = left + 3;
            fillRect.top = top + 3;
            fillRect.right = fillRight;
            fillRect.bottom = fillBottom;
            canvas.drawRect(fillRect, fillPaint);
        }

        // The cap is vertically centered: height 40 and hederH 12 give top 14 and bottom 26.
        capRect.left = left + width - hederW;
        capRect.top = top + height / 2 - hederH / 2;
        capRect.right = capRect.left + hederW;
        capRect.bottom = capRect.top + hederH;
        if (fillPaint != null) {

            canvas.drawRect(capRect, fillPaint);
        }
    }


    /**
     * 设置电量百分比
     */
    public void setPower(int power) {
        // Negative values become 0; values above 100 are kept, and the clamp in onDraw limits the
        // drawn fill.
        mPower = power;
        if (mPower < 0) {
            mPower = 0;
        }
        invalidate();
    }

}
