/*
 * Draws a half-black translucent overlay across the whole view, with a circular hole around a
 * target view and a short white vertical line hanging from the hole's bottom edge. setView stores
 * the target's window position (plus offsets) and a radius, which onDraw reads; nothing is drawn
 * until setView gives a non-zero radius.
 */
package com.pelverix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.core.sdk.utils.ScreenUtil;

public class GuideMarkView extends View {

    private Paint mPaint;
    private Paint linePaint;
    private PorterDuffXfermode porterDuffXfermode;

    /**
     * 高亮区域位置：x、y
     */
    public int[] location = new int[2];

    /**
     * 高亮区域半径
     */
    private int radius = 0;

    private int dp_65;

    public GuideMarkView(Context context) {
        this(context, null);
    }

    public GuideMarkView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GuideMarkView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        dp_65 = ScreenUtil.dip2px(getContext(), 65);
        int lineStrokeWidth = ScreenUtil.dip2px(getContext(), 1);

        porterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);

        // Makes sure onDraw runs for this view, since all of its content comes from custom
        // drawing.
        setWillNotDraw(false);
        // A clickable view consumes the touches it receives, so taps on the overlay do not reach
        // views beneath it.
        setClickable(true);

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(lineStrokeWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Radius stays 0 until setView measures a non-empty target, so the overlay stays invisible
        // until then.
        if (radius == 0) {
            return;
        }
        //离屏绘制
        int saved = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
        //背景色
        mPaint.setColor(Color.parseColor("#80000000"));
        // Painting the backdrop inside the offscreen layer keeps the later erase inside that
        // layer, so the hole shows the real content beneath.
        canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
        //圆
        mPaint.setColor(Color.WHITE);
        // DST_OUT with the opaque white circle erases the translucent backdrop under that disc in the
        // offscreen layer, punching a hole.
        mPaint.setXfermode(porterDuffXfermode);
        // The centre x is the stored left plus radius and the centre y is the stored top, e.g.
        // location (40,200) with radius 50 gives centre (90,200); the line below starts at
        // (90,250) and runs dp_65 pixels down.
        canvas.drawCircle(location[0] + radius, location[1], radius, mPaint);
        //恢复混合模式
        mPaint.setXfermode(null);
        //恢复画布
        canvas.restoreToCount(saved);
        //直线
        canvas.drawLine(location[0] + radius, location[1] + radius, location[0] + radius, location[1] + radius + dp_65, linePaint);
    }

    public void setView(View view, int offsetX, int offsetY) {
        view.getLocationInWindow(location);
        location[0] += offsetX;
        location[1] += offsetY;
        // Half the larger side, e.g. a 100x60 target gives radius 50.
        radius = Math.max(view.getWidth(), view.getHeight()) / 2;
        postInvalidate();
    }

    public int getRadius() {
        return radius;
    }

}
