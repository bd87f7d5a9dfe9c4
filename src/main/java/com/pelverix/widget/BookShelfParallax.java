/*
 * Stacks a full-width background image and a slogan image above it, and exposes the group to the
 * pull-to-refresh library through its Parallax interface. The library reads getLayoutTop, the
 * offset and the multiplier; this view only stores the offset and multiplier it is given.
 * getLayoutTop shifts the group up by the slogan's measured height, so the slogan starts out
 * hidden above its slot.
 */
package com.pelverix.widget;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.core.sdk.utils.ScreenUtil;

import in.srain.cube.views.ptr.parallax.Parallax;

/**
 * 视差集合
 */
public class BookShelfParallax extends FrameLayout implements Parallax {

    private AppCompatImageView mSlogan;
    private AppCompatImageView mBackground;

    private int offsetY;
    /**
     * Default parallax factor handed to the library until setParallaxMultiplier changes it.
     */
    private float multiplier = 0.4f;

    public BookShelfParallax(Context context) {
        super(context);
        init(context);
    }

    public BookShelfParallax(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BookShelfParallax(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mSlogan = new AppCompatImageView(context);
        mBackground = new AppCompatImageView(context);
        setImageSloganProp(context);
        setImageBackgroundProp();
        // Added after the background so the slogan is drawn over it.
        addView(mBackground);
        addView(mSlogan);
    }

    private void setImageSloganProp(Context context) {
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mSlogan.setLayoutParams(params);
        // 30dp of top padding, which counts toward the slogan's measured height and so toward the
        // hidden amount.
        mSlogan.setPadding(0, ScreenUtil.dip2px(context, 30), 0, 0);
        mSlogan.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    private void setImageBackgroundProp() {
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mBackground.setLayoutParams(params);
        // CENTER_CROP fills the width and crops overflow, while the slogan uses CENTER_INSIDE to
        // keep its whole image visible.
        mBackground.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    /**
     * Set slogan and background
     *
     * @param sloganId     slogan id
     * @param backgroundId background id
     */
    public void setSloganAndBackground(@DrawableRes int sloganId, @DrawableRes int backgroundId) {
        if (mSlogan != null && mBackground != null) {
            mSlogan.setImageResource(sloganId);
            mBackground.setImageResource(backgroundId);
        }
    }

    /**
     * Get hide height
     *
     * @return integer
     */
    public int getHideHeight() {
        // Returns 0 until the slogan has been measured, so getLayoutTop gives the unshifted top
        // before the first layout pass.
        return mSlogan == null ? 0 : mSlogan.getMeasuredHeight();
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public int getLayoutTop() {
        // Requires the parent to supply margin layout params; other param types throw
        // ClassCastException here.
        MarginLayoutParams lp = (MarginLayoutParams) getLayoutParams();
        ViewParent vp = getParent();
        int top = vp instanceof ViewGroup ? ((ViewGroup) vp).getPaddingTop() : 0;
        // With topMargin 10, parent top padding 20 and slogan height 150, the result is -120.
        return lp.topMargin + top - getHideHeight();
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
