/*
 * A GradientDrawable that takes its fill and stroke as ColorStateLists and can size its corner
 * radius from its bounds. On Lollipop and later the lists go straight to GradientDrawable. On
 * older releases they are kept in fields, resolved to one color for the current state, and
 * resolved again in onStateChange, while isStateful reports them so the view sends state changes.
 * create reads the attributes and chooses per-corner radii, one fixed radius, or the automatic
 * half-size radius.
 */
package com.pelverix.widget.roundwidget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.pelverix.R;

/**
 * 添加了圆角属性的Drawable对象
 *
 */
public class RoundDrawable extends GradientDrawable {

    /**
     * When true, each bounds change resets the radius to half the shorter side; create always sets
     * this explicitly.
     */
    private boolean autoCornerRadius = true;
    /**
     * Set only below Lollipop and null on later releases, so there the state hooks fall through to
     * super.
     */
    private ColorStateList solidColor;
    private ColorStateList strokeColor;
    private int strokeWidth = 0;

    public void setSolidColor(@Nullable ColorStateList color) {
        if (isLollipopOrLater()) {
            super.setColor(color);
        } else {
            solidColor = color;
            setColor(color != null ? color.getColorForState(getState(), Color.TRANSPARENT) : Color.TRANSPARENT);
        }
    }

    public void applyStroke(int width, @Nullable ColorStateList color) {
        if (isLollipopOrLater()) {
            super.setStroke(width, color);
        } else {
            strokeWidth = width;
            strokeColor = color;
            setStroke(width, color != null ? color.getColorForState(getState(), Color.TRANSPARENT)
                    : Color.TRANSPARENT);
        }
    }

    private boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }


    public void setAutoCornerRadius(boolean autoCornerRadius) {
        this.autoCornerRadius = autoCornerRadius;
    }

    /**
     * Resolves the stored lists again for the new state, and returns true when a color may have
     * changed so the view redraws.
     */
    @Override
    protected boolean onStateChange(int[] stateSet) {
        boolean propagate = super.onStateChange(stateSet);

        if (solidColor != null) {
            setColor(solidColor.getColorForState(stateSet, Color.TRANSPARENT));
            propagate = true;
        }

        if (strokeColor != null) {
            int color = strokeColor.getColorForState(stateSet, Color.TRANSPARENT);
            setStroke(strokeWidth, color);
        } else {
            return propagate;
        }
        return true;
    }

    @Override
    public boolean isStateful() {
        return (solidColor != null && solidColor.isStateful()) || (strokeColor != null && strokeColor.isStateful()) || super.isStateful();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);

        // Example: bounds of 200 by 81 give a minimum of 81, and integer division gives radius 40,
        // a pill shape.
        if (autoCornerRadius) {
            setCornerRadius(Math.min(bounds.width(), bounds.height()) / 2);
        }
    }


    public static RoundDrawable create(Context context, AttributeSet attrs, int defStyleAttr) {
        // Values are read by index into the RoundButton styleable, which all four round widgets
        // share; a missing dimension defaults to 0.
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.RoundButton, defStyleAttr, 0);
        ColorStateList solidColor = a.getColorStateList(0);
        ColorStateList strokeColor = a.getColorStateList(1);
        int strokeWidth = a.getDimensionPixelSize(2, 0);
        boolean isCircle = a.getBoolean(3, false);
        int cornerRadius = a.getDimensionPixelSize(4, 0);
        int cornerRadiusTopLeft = a.getDimensionPixelSize(7, 0);
        int cornerRadiusTopRight = a.getDimensionPixelSize(8, 0);
        int cornerRadiusBottomLeft = a.getDimensionPixelSize(5, 0);
        int cornerRadiusBottomRight = a.getDimensionPixelSize(6, 0);
        a.recycle();

        RoundDrawable drawable = new RoundDrawable();
        drawable.setSolidColor(solidColor);
        drawable.applyStroke(strokeWidth, strokeColor);
        // Any positive per-corner value takes precedence over the single radius and isCircle, and
        // corners left at zero stay square.
        if (cornerRadiusBottomLeft > 0 || cornerRadiusBottomRight > 0 || cornerRadiusTopLeft > 0|| cornerRadiusTopRight>0) {
            // setCornerRadii takes an x and a y radius per corner in the order top-left,
            // top-right, bottom-right, bottom-left; with only top-left at 8 this gives
            // {8,8,0,0,0,0,0,0}.
            float radii[] = new float[8];
            radii[0] = cornerRadiusTopLeft;
            radii[1] = cornerRadiusTopLeft;
            radii[2] = cornerRadiusTopRight;
            radii[3] = cornerRadiusTopRight;
            radii[4] = cornerRadiusBottomRight;
            radii[5] = cornerRadiusBottomRight;
            radii[6] = cornerRadiusBottomLeft;
            radii[7] = cornerRadiusBottomLeft;
            drawable.setCornerRadii(radii);
            drawable.setAutoCornerRadius(false);
        } else {
            drawable.setCornerRadius(cornerRadius);
            // an explicit corner radius turns off the automatic circle radius
            drawable.setAutoCornerRadius(isCircle && cornerRadius <= 0);
        }
        return drawable;

    }

}
