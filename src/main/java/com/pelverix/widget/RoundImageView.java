package com.pelverix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView drawn with rounded corners.
 */
public class RoundImageView extends ImageView {

    private final Path clipPath = new Path();
    private final RectF rect = new RectF();

    /**
     * Corner radius in px.
     */
    private float borderRadius;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The default corner radius is 4 dp, which is 8 px at density 2.
        borderRadius = 4 * context.getResources().getDisplayMetrics().density;
    }

    /**
     * @param radius corner radius in px
     */
    public void setBorderRadius(int radius) {
        if (borderRadius != radius) {
            borderRadius = radius;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A zero or negative radius draws the image without clipping.
        if (borderRadius <= 0) {
            super.onDraw(canvas);
            return;
        }
        clipPath.reset();
        // Clips to the whole view bounds, padding included.
        rect.set(0, 0, getWidth(), getHeight());
        clipPath.addRoundRect(rect, borderRadius, borderRadius, Path.Direction.CW);
        // Restoring to the saved count keeps the clip from reaching anything drawn afterwards.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
