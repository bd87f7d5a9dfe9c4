package ui;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import app.resource.ThemeManager;

/**
 * Divider of a ListView: a line of one colour, inset from the left, top, right and bottom of its
 * bounds. Its height is the one set with setDividerHeight, else the day or night height of the
 * current theme.
 */
public class ListDividerDrawable extends Drawable {

    private final Paint paint = new Paint();

    private final Rect line = new Rect();

    private final int dayHeight;

    private final int nightHeight;

    private final int left, top, right, bottom;

    /**
     * -1 means not set, and the height then follows the theme. Values of 0 and above are used as
     * given.
     */
    private int dividerHeight = -1;

    public ListDividerDrawable(int dayHeight, int nightHeight, int color, int left, int top, int right, int bottom) {
        this.dayHeight = dayHeight;
        this.nightHeight = nightHeight;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        paint.setColor(color);
    }

    public void setDividerHeight(int height) {
        this.dividerHeight = height;
        invalidateSelf();
    }

    @Override
    public int getIntrinsicHeight() {
        if (dividerHeight >= 0) {
            return dividerHeight;
        }
        // Read on every call, so a theme switch changes the height without a new drawable.
        boolean night = ThemeManager.THEME_NIGHT.equals(ThemeManager.getInstance().getThemeName());
        return night ? nightHeight : dayHeight;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Each inset is taken from its own side of the bounds. For example, bounds 0..100 wide
        // with left 16 and right 0 draw from 16 to 100.
        line.set(bounds.left + left, bounds.top + top, bounds.right - right, bounds.bottom - bottom);
        // Insets as large as the bounds leave nothing to draw.
        if (line.width() > 0 && line.height() > 0) {
            canvas.drawRect(line, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Reported as translucent, since the colour, alpha or filter may let content show through.
        return PixelFormat.TRANSLUCENT;
    }
}
