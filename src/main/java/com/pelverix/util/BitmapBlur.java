package com.pelverix.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs a picture for blurred header backgrounds: the picture is scaled down, box-blurred three
 * times (close to a Gaussian) with the given radius and returned at the small size; views scale it
 * up. The source bitmap is left as it is.
 */
public class BitmapBlur {

    private static final int SCALE = 4;

    public static Bitmap blur(Context context, float radius, Bitmap source) {
        if (source == null || source.isRecycled() || source.getWidth() == 0 || source.getHeight() == 0) {
            return null;
        }
        // Never below 1 pixel; 1080x600 becomes 270x150.
        int w = Math.max(1, source.getWidth() / SCALE);
        int h = Math.max(1, source.getHeight() / SCALE);
        Bitmap small = Bitmap.createScaledBitmap(source, w, h, true);
        // A mutable ARGB_8888 copy, so setPixels works and the source stays as it is.
        Bitmap out = small.copy(Bitmap.Config.ARGB_8888, true);
        // createScaledBitmap can return the source itself, which must not be recycled.
        if (small != source && small != out) {
            small.recycle();
        }
        // The radius is scaled to the small picture, at least 1: radius 10 gives round(2.5) = 3.
        int r = Math.max(1, Math.round(radius / SCALE));
        int[] pixels = new int[w * h];
        out.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        // Each pass blurs rows into tmp, then columns back into pixels, so pixels holds the result
        // after the loop.
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, tmp, w, h, r, true);
            boxBlur(tmp, pixels, w, h, r, false);
        }
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    /**
     * One box blur pass along rows (horizontal) or columns, from src into dst.
     */
    private static void boxBlur(int[] src, int[] dst, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            // The first window covers 0..r; n counts only pixels inside the line, so the edges
            // average fewer pixels.
            int a = 0, rr = 0, g = 0, b = 0, n = 0;
            for (int i = -r; i <= r; i++) {
                if (i >= 0 && i < len) {
                    int p = src[index(line, i, w, horizontal)];
                    // >>> keeps alpha from going negative when its top bit is set.
                    a += p >>> 24; rr += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff; n++;
                }
            }
            for (int i = 0; i < len; i++) {
                // Each channel, alpha included, is averaged on its own.
                dst[index(line, i, w, horizontal)] = ((a / n) << 24) | ((rr / n) << 16) | ((g / n) << 8) | (b / n);
                // Sliding window: drop the pixel leaving on the left and add the one entering on
                // the right, so the cost per pixel does not grow with r.
                int out = i - r;
                int in = i + r + 1;
                if (out >= 0) {
                    int p = src[index(line, out, w, horizontal)];
                    a -= p >>> 24; rr -= (p >> 16) & 0xff; g -= (p >> 8) & 0xff; b -= p & 0xff; n--;
                }
                if (in < len) {
                    int p = src[index(line, in, w, horizontal)];
                    a += p >>> 24; rr += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff; n++;
                }
            }
        }
    }

    private static int index(int line, int i, int w, boolean horizontal) {
        // Rows step by 1 and columns step by w through the same array.
        return horizontal ? line * w + i : i * w + line;
    }
}
