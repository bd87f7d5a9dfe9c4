/*
 * A TextView that shifts its drawing so that a left compound drawable and its text are centred
 * together across the view width.
 */
package com.pelverix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 左侧图片与文字整体居中
 */
public class DrawableCenterTextView extends TextView {

    public DrawableCenterTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableCenterTextView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable[] drawables = this.getCompoundDrawables();
        if (drawables != null) {
            Drawable drawableLeft = drawables[0];
            if (drawableLeft != null) {
                float textWidth = getPaint().measureText(getText().toString());
                int drawablePadding = getCompoundDrawablePadding();
                int drawableWidth = drawableLeft.getIntrinsicWidth();
                float bodyWidth = textWidth + drawableWidth + drawablePadding;
                // Moves the canvas right by half the spare width. A 300 px view with 100 px of
                // text, a 24 px drawable and 6 px padding has a body of 130 px and shifts by 85
                // px. The text width is measured as a single line, and the shift applies only when
                // a left drawable exists.
                canvas.translate((this.getWidth() - bodyWidth) / 2, 0);
            }
        }

        super.onDraw(canvas);
    }

}
