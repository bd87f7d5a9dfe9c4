package com.pelverix.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * Pictures of views, e.g. for sharing a quote card.
 */
public class BitmapUtil {

    /**
     * Draws the whole view into a new bitmap; for a ScrollView the whole scrolled content, not only
     * the visible part. Null when the view has no size yet.
     */
    public static Bitmap captureView(View view) {
        if (view == null) {
            return null;
        }
        int width = view.getWidth();
        int height = view.getHeight();
        // A ScrollView's own height is only the visible part; the children's heights give the full
        // content.
        if (view instanceof ScrollView && ((ViewGroup) view).getChildCount() > 0) {
            height = 0;
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                height += ((ViewGroup) view).getChildAt(i).getHeight();
            }
        }
        // Before layout the size is 0, and createBitmap would throw.
        if (width <= 0 || height <= 0) {
            return null;
        }
        // Four bytes per pixel: 1080x5000 takes about 21.6 MB.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // White fill, so a view without a background does not come out transparent.
        if (view.getBackground() == null) {
            canvas.drawColor(0xffffffff);
        }
        view.draw(canvas);
        return bitmap;
    }
}
