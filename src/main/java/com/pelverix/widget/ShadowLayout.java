package com.pelverix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * FrameLayout that draws a soft shadow under a rounded white card holding its children; the children sit
 * inside the shadow's margin.
 */
public class ShadowLayout extends FrameLayout {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF card = new RectF();
    private final float shadowRadius;
    private final float cornerRadius;

    public ShadowLayout(Context context) {
        this(context, null);
    }

    public ShadowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShadowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = context.getResources().getDisplayMetrics().density;
        shadowRadius = 6 * density;
        cornerRadius = 4 * density;
        // Keeps the children inside the shadow's reach on every side, on top of any padding
        // already set. At density 2 that is 12 px.
        int margin = (int) shadowRadius;
        setPadding(getPaddingLeft() + margin, getPaddingTop() + margin, getPaddingRight() + margin,
                getPaddingBottom() + margin);
        paint.setColor(Color.WHITE);
        // The shadow falls a third of its radius downward, which is 4 px at density 2.
        paint.setShadowLayer(shadowRadius, 0, shadowRadius / 3, 0x33000000);
        // Shadow layers are drawn in software only.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        setWillNotDraw(false);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        card.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        // The card is painted before the children so that they sit on it.
        canvas.drawRoundRect(card, cornerRadius, cornerRadius, paint);
        super.dispatchDraw(canvas);
    }
}
