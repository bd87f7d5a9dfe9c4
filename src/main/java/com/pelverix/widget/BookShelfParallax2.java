/*
 * A bare View used as a parallax target: it draws nothing and only reports a layout top and stores
 * the offset and multiplier the pull-to-refresh library passes in. Its reported top is the top
 * margin plus parent top padding plus an adjustable startTop.
 */
package com.pelverix.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import in.srain.cube.views.ptr.parallax.Parallax;

public class BookShelfParallax2 extends View implements Parallax {

    private int offsetY;

    private int startTop;

    /**
     * Default factor of 1, unlike the 0.4 of BookShelfParallax.
     */
    private float multiplier = 1f;

    public BookShelfParallax2(Context context) {
        super(context);
    }

    public BookShelfParallax2(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BookShelfParallax2(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setStartTop(int startTop) {
        this.startTop = startTop;
        // Requests a new layout pass so the changed start top is picked up.
        requestLayout();
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public int getLayoutTop() {
        // The parent must supply margin layout params, otherwise the cast throws.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();
        ViewParent vp = getParent();
        int top = vp instanceof ViewGroup ? ((ViewGroup) vp).getPaddingTop() : 0;
        // With topMargin 0, parent top padding 16 and startTop 200, the result is 216.
        return lp.topMargin + top + startTop;
    }

    @Override
    public void setOffsetY(int y) {
        offsetY = y;
    }

    @Override
    public int getOffsetY() {
        return offsetY;
    }

    @Override
    public void setParallaxMultiplier(float multiplier) {
        this.multiplier = multiplier;
    }

    @Override
    public float getParallaxMultiplier() {
        return multiplier;
    }

}
