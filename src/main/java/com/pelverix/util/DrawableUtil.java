package com.pelverix.util;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.FloatRange;
import android.view.View;

public class DrawableUtil {


    /**
     * Set background compat to the view, keeping the view's current padding
     * (changing the background may lose the padding settings).
     *
     * @param view The view to set the background
     * @param background The background to set to the view
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void setBackgroundCompat(View view, Drawable background) {
        // save padding
        int l = view.getPaddingLeft();
        int t = view.getPaddingTop();
        int r = view.getPaddingRight();
        int b = view.getPaddingBottom();

        // Uses setBackground from API 16, and the deprecated setBackgroundDrawable on older
        // versions.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(background);
        } else {
            view.setBackgroundDrawable(background);
        }

        // restore padding
        view.setPadding(l, t, r, b);
    }

    /**
     * Create a {@link GradientDrawable} with radial gradient from center.
     *
     * @param startColor The color at the center of the gradient
     * @param endColor The color at the end of the gradient
     * @param radius The radius of the gradient
     * @param x The relative horizontal position of the gradient's center (0-1)
     * @param y The relative vertical position of the gradient's center (0-1)
     * @return A GradientDrawable with radial gradient
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static GradientDrawable createRadialGradient(@ColorInt int startColor, @ColorInt int endColor, int radius,
                                                        @FloatRange(from = 0, to = 1) float x, @FloatRange(from = 0, to = 1) float y) {
        GradientDrawable gradientDrawable = new GradientDrawable();

        gradientDrawable.setColors(new int[]{startColor, endColor});
        gradientDrawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        gradientDrawable.setGradientRadius(radius);
        // Center coordinates are fractions of the bounds, from 0 to 1; the radius is in pixels.
        gradientDrawable.setGradientCenter(x, y);

        return gradientDrawable;
    }

    /**
     * Create a two-layer drawable: a solid end color layer drawn over a solid start color layer.
     *
     * @param startColor The color of the bottom layer
     * @param endColor The color of the top layer
     * @param heightRatio The inset of the top layer, applied at the top or at the bottom
     * @param switchPosition Whether the inset is applied at the top instead of the bottom
     * @return A {@link LayerDrawable} with the two color layers
     */
    public static LayerDrawable createLayerDrawable(@ColorInt int startColor, @ColorInt int endColor, int heightRatio,
                                                    boolean switchPosition) {
        Drawable[] drawables = new Drawable[2];
        ShapeDrawable startDrawable = new ShapeDrawable();
        startDrawable.getPaint().setStyle(Paint.Style.FILL);
        startDrawable.getPaint().setColor(startColor);
        drawables[0] = startDrawable;
        ShapeDrawable endDrawable = new ShapeDrawable();
        endDrawable.getPaint().setStyle(Paint.Style.FILL);
        endDrawable.getPaint().setColor(endColor);
        drawables[1] = endDrawable;

        LayerDrawable layerDrawable = new LayerDrawable(drawables);
        // Layer 1 is inset by heightRatio pixels, from the top when switchPosition is true and
        // from the bottom otherwise, leaving that strip in startColor.
        layerDrawable.setLayerInset(1, 0,
                switchPosition ? heightRatio : 0,
                0, switchPosition ? 0 : heightRatio);
        return layerDrawable;
    }

    /**
     * Create SolidDrawable by creating Bitmap.
     *
     * @param resources Resource instance for loading image.
     * @param width The width of the bitmap
     * @param height The height of the bitmap
     * @param radius The radius of the corner of the bitmap. The bitmap is filled without rounded corners if the value is less equal zero.
     * @param color The color of the bitmap fill color.
     * @return A SolidDrawable
     */
    public static BitmapDrawable createSolidBitmapDrawable(Resources resources, int width, int height, int radius,
                                                           @ColorInt int color) {
        // Width and height must be positive, or createBitmap throws.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The comparison with 0 leaves any color unchanged, since Color.TRANSPARENT is also 0.
        if (color == 0) {
            color = Color.TRANSPARENT;
        }

        if (radius > 0) {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(color);

            RectF rect = new RectF(0, 0, width, height);
            // Radius is used for both x and y corners. A radius of zero or less fills the whole
            // bitmap with square corners.
            canvas.drawRoundRect(rect, radius, radius, paint);
        } else {
            canvas.drawColor(color);
        }

        return new BitmapDrawable(resources, bitmap);
    }
}
