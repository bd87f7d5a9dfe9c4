package ab;

import android.content.res.ColorStateList;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Background of a rounded box with a soft glow around it: the box is inset by the glow size from the bounds,
 * filled (unless fill is turned off) with the fill colour or the colour of a ColorStateList for the current
 * state, and optionally outlined.
 */
public class GlowBackgroundDrawable extends Drawable {

    private final Paint glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();

    private final int glowColor;
    private final int fillColor;
    private final float glowSize;
    private final float cornerRadius;
    private final float borderWidth;

    private ColorStateList colorStateList;
    private boolean fillEnabled = true;
    private float alphaFactor = 1f;
    private int alpha = 255;

    /**
     * @param glowSize     width of the glow in px
     * @param cornerRadius corner radius of the box in px
     * @param borderWidth  outline width in px, 0 for none (outlined in the glow colour)
     */
    public GlowBackgroundDrawable(int glowColor, int fillColor, int glowSize, float cornerRadius, int borderWidth) {
        // The float corner radius makes this call resolve to the private constructor, with
        // glowSize and cornerRadius swapped into its order; the outline takes the glow colour.
        this(glowColor, fillColor, cornerRadius, glowSize, borderWidth, glowColor);
    }

    /**
     * @param cornerRadius corner radius of the box in px
     * @param glowSize     width of the glow in px
     * @param borderWidth  outline width in px, 0 for none
     */
    public GlowBackgroundDrawable(int glowColor, int fillColor, int cornerRadius, int glowSize, int borderWidth,
                                  int borderColor) {
        // The float cast selects the private constructor; with all int arguments this call would
        // match this constructor itself.
        this(glowColor, fillColor, (float) cornerRadius, glowSize, borderWidth, borderColor);
    }

    private GlowBackgroundDrawable(int glowColor, int fillColor, float cornerRadius, float glowSize, float borderWidth,
                                   int borderColor) {
        this.glowColor = glowColor;
        this.fillColor = fillColor;
        this.cornerRadius = cornerRadius;
        this.glowSize = glowSize;
        this.borderWidth = borderWidth;
        if (glowSize > 0) {
            // OUTER draws the blur only outside the shape, so the glow never tints the box. With a
            // zero glow size no filter is set, and draw skips the glow.
            glowPaint.setMaskFilter(new BlurMaskFilter(glowSize, BlurMaskFilter.Blur.OUTER));
        }
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setColor(borderColor);
    }

    public void setFillEnabled(boolean fillEnabled) {
        this.fillEnabled = fillEnabled;
        invalidateSelf();
    }

    /**
     * Scales the glow's alpha (0..1).
     */
    public void setAlphaFactor(float alphaFactor) {
        // Clamped to 0..1, e.g. 1.5 becomes 1 and -0.2 becomes 0, so withAlpha stays within
        // 0..255.
        this.alphaFactor = Math.max(0f, Math.min(1f, alphaFactor));
        invalidateSelf();
    }

    /**
     * Fill colours by state; states not in the list use the fill colour.
     */
    public void setColorStateList(ColorStateList colorStateList) {
        this.colorStateList = colorStateList;
        invalidateSelf();
    }

    private static int withAlpha(int color, float factor) {
        // Only alpha is scaled, e.g. alpha 200 with factor 0.5 gives 100.
        return Color.argb(Math.round(Color.alpha(color) * factor), Color.red(color), Color.green(color),
                Color.blue(color));
    }

    @Override
    public void draw(Canvas canvas) {
        // The box is re-derived from the bounds on every draw, which undoes the border inset
        // below.
        box.set(getBounds());
        // Leaves room for the glow, e.g. 100x40 bounds with an 8 px glow give an 84x24 box.
        box.inset(glowSize, glowSize);
        // Bounds no wider or taller than twice the glow size draw nothing.
        if (box.width() <= 0 || box.height() <= 0) {
            return;
        }
        // The glow takes both the drawable alpha and alphaFactor; the fill and border take only
        // the drawable alpha.
        float a = alpha / 255f;
        if (glowSize > 0) {
            glowPaint.setColor(withAlpha(glowColor, alphaFactor * a));
            canvas.drawRoundRect(box, cornerRadius, cornerRadius, glowPaint);
        }
        if (fillEnabled) {
            int color = colorStateList == null ? fillColor : colorStateList.getColorForState(getState(), fillColor);
            fillPaint.setColor(withAlpha(color, a));
            canvas.drawRoundRect(box, cornerRadius, cornerRadius, fillPaint);
        }
        if (borderWidth > 0) {
            // The border colour is kept and restored after drawing. Otherwise the scaling would
            // compound, e.g. 255 at half alpha gives 128, then 64 on the next draw.
            int color = borderPaint.getColor();
            borderPaint.setAlpha(Math.round(Color.alpha(color) * a));
            // A stroke is centred on the path, so insetting by half its width keeps the outline's
            // outer edge on the box.
            float half = borderWidth / 2;
            box.inset(half, half);
            canvas.drawRoundRect(box, cornerRadius, cornerRadius, borderPaint);
            borderPaint.setColor(color);
        }
    }

    @Override
    public boolean isStateful() {
        // Stateful only with a stateful list, so state changes are delivered only when the fill
        // can change.
        return colorStateList != null && colorStateList.isStateful();
    }

    @Override
    protected boolean onStateChange(int[] state) {
        // True tells the caller that the appearance changed.
        if (isStateful()) {
            invalidateSelf();
            return true;
        }
        return false;
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        glowPaint.setColorFilter(colorFilter);
        fillPaint.setColorFilter(colorFilter);
        borderPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Translucent because of the glow and the rounded corners.
        return PixelFormat.TRANSLUCENT;
    }
}
