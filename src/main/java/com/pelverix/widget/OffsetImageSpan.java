/*
 * An ImageSpan loaded from a drawable resource that draws its image bottom-aligned to the line,
 * raised by a fixed pixel offset.
 */
package com.pelverix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class OffsetImageSpan extends ImageSpan {

    private float bottomOffset;

    public OffsetImageSpan(Context context, int resourceId, float bottomOffset) {
        super(context, resourceId);
        this.bottomOffset=bottomOffset;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text,
                     int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable b = getDrawable();
        canvas.save();
        // The offset is truncated to int. For example, bottom 60, bounds bottom 24 and offset 4.7
        // give 60-24-4 = 32, so the image ends at 56.
        int transY = bottom - b.getBounds().bottom-(int)bottomOffset;
        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }

}
