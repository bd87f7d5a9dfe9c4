/*
 * An ImageSpan that can take its reported width from the drawable's bounds or from a scaled
 * reference character. When built with ALIGN_CENTER, it centers the drawable vertically in the
 * font's line box. getSize decides how much horizontal space the layout reserves, and draw decides
 * the vertical placement; any other alignment falls through to ImageSpan's own drawing.
 */
package com.pelverix.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class ScalableImageSpan extends ImageSpan {

    private int width;

    public static final int ALIGN_CENTER = -100;

    /**
     * Only values above zero replace the width in getSize. The -1 default and a 0 passed to the
     * constructor leave the width alone.
     */
    private float textScale = -1;

    private boolean useDrawableWidth = false;

    public ScalableImageSpan(Drawable b, int verticalAlignment) {
        super(b, verticalAlignment);
    }

    public ScalableImageSpan(Drawable b, int verticalAlignment, float textScale) {
        this(b, verticalAlignment);
        if (textScale >= 0) {
            this.textScale = textScale;
        }
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end,
            Paint.FontMetricsInt fm) {
        // This branch skips super.getSize, so fm is not adjusted here.
        if (useDrawableWidth) {
            width = getDrawable().getBounds().right;
        } else {
            width = super.getSize(paint, text, start, end, fm);
        }

        // This overrides either branch. For example, a reference character measuring 40px with
        // textScale 1.5 gives 60.
        if (textScale > 0) {
            width = (int) (paint.measureText("子") * textScale);
        }
        return width;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
            float x, int top, int y, int bottom, Paint paint) {
        if (mVerticalAlignment == ALIGN_CENTER) {
            Drawable b = getDrawable();
            canvas.save();

            Paint.FontMetricsInt fm = paint.getFontMetricsInt();
            // y + fm.top is the top of the font box, because fm.top is negative relative to the
            // baseline. With y 50, top -30, bottom 8 and a 20px-tall drawable, tran is (38-20)/2 =
            // 9 and transY is 29, so the image and the font box both center at 39.
            int transY = y + fm.top;
            // 图片在文字行内垂直居中
            int tran = (fm.bottom - fm.top - (b.getBounds().bottom - b
                    .getBounds().top)) / 2;
            transY = tran + transY;

            canvas.translate(x, transY);
            b.draw(canvas);
            canvas.restore();
        } else {
            super.draw(canvas, text, start, end, x, top, y, bottom, paint);
        }
    }

    public void setUseDrawableWidth(boolean userDrawableWidth) {
        this.useDrawableWidth = userDrawableWidth;
    }
}
