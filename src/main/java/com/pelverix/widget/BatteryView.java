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
     * This holds the pixel size of 1dp and is set in init before any drawing.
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
        // Set before reading attributes so it is valid even if that read throws. If it throws, the
        // hard-coded colours are kept.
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

    Rect rect = new Rect(0, 0, 0, 0);
    Rect rect3 = new Rect(0, 0, 0, 0);
    Rect rect2 = new Rect(0, 0, 0, 0);

    Paint paint = null;
    Paint paint2 = null;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        // The terminal cap is 2dp wide and 4dp tall. For example, at density 3: dp1 = 3, hederW =
        // 6, hederH = 12.
        int hederW = 2 * dp1;
        int hederH = 2 * hederW;
        if (paint == null) {
            paint = new Paint();
        }
        // The colour is chosen on every draw, so a day/night switch shows up at the next
        // invalidate.
        drawColorNew = ReaderStyle.isNight() ? color_night : color_day;
        paint.setColor(drawColorNew);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        int left = 0;
        int top = 0;
        rect.left = left;
        rect.top = top;
        // The outline leaves hederW pixels on the right for the cap.
        rect.right = left + width - hederW;
        rect.bottom = top + height;
        canvas.drawRect(rect, paint);

        // setPower clamps only below 0, so per is never negative. Values above 100 are limited by
        // the cap check below.
        float per = mPower / 100f;
        if (paint2 == null) {
            paint2 = new Paint(paint);
        }
        paint2.setStyle(Paint.Style.FILL);
        paint2.setColor(paint.getColor());
        if (per >= 0) {
            // The fill is inset 3px. For example, width 100 and mPower 50 give right2 = (int)(0.5
            // × 97) = 48.
            int right2 = left + (int) (per * (width - 3));
            int bottom2 = top + height;
            // This is the same as height − 3, matching the 3px top inset.
            bottom2 += 3 - 2 * 3;
            // Keeps the fill inside the outline. For example, width 100 and hederW 6 give at most
            // 91, even at mPower 100 or above.
            if (right2 > width - hederW - 3) {
                right2 = width - hederW - 3;
            }
            rect2.left = left + 3;
            rect2.top = top + 3;
            rect2.right = right2;
            rect2.bottom = bottom2;
            canvas.drawRect(rect2, paint2);
        }

        rect3.left = left + width - hederW;
        // The cap is centred vertically. For example, height 30 and hederH 12 give top 9 and
        // bottom 21.
        rect3.top = top + height / 2 - hederH / 2;
        rect3.right = rect3.left + hederW;
        rect3.bottom = rect3.top + hederH;
        if (paint2 != null) {

            canvas.drawRect(rect3, paint2);
        }
    }


    /**
     * 设置电量百分比
     */
    public void setPower(int power) {
        // Negative values become 0. Values over 100 are kept here and capped when drawn.
        mPower = power;
        if (mPower < 0) {
            mPower = 0;
        }
        invalidate();
    }

}
