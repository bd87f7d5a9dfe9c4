/*
 * Describes one reader skin: its id, label, background and text colors, an applied flag, and a
 * rounded-rectangle drawable built once at construction. Only the applied flag can change
 * afterwards.
 */
package com.pelverix.model;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.ColorInt;

/**
 * 皮肤model类
 *
 */
public class Skin {

    /** 是否应用该皮肤  */
    private boolean apply = false;

    /** 皮肤id */
    private final String skinId;

    /** 皮肤名称*/
    private String desc;

    /** 背景色*/
    @ColorInt
    private int bgColor;

    /** 字体色*/
    @ColorInt
    private int textColor;

    /** 皮肤样式 */
    private Drawable skin;


    /**
     * The radius is not stored; it is used only to build the drawable, so the corner radius cannot
     * change later.
     */
    public Skin(boolean apply, String skinId, String desc, int bgColor, int textColor, int radius) {
        this.apply = apply;
        this.skinId = skinId;
        this.desc = desc;
        this.bgColor = bgColor;
        this.textColor = textColor;
        // This step must run after bgColor is assigned, because buildGradientDrawable reads that
        // field to fill the shape.
        this.skin = buildGradientDrawable(radius);
    }

    public boolean isApply() {
        return apply;
    }

    public String getSkinId() {
        return skinId;
    }

    public void setApply(boolean apply) {
        this.apply = apply;
    }

    public String getDesc() {
        return desc;
    }

    public int getBgColor() {
        return bgColor;
    }

    public int getTextColor() {
        return textColor;
    }


    public Drawable getSkin() {
        return skin;
    }


    private Drawable buildGradientDrawable(int radius) {
        GradientDrawable skinDrawable = new GradientDrawable();
        skinDrawable.setCornerRadius(radius);
        // Every skin swatch gets the same 1-pixel light grey border, whatever its background
        // color.
        skinDrawable.setStroke(1, Color.parseColor("#dddddd"));
        skinDrawable.setColor(bgColor);
        return skinDrawable;
    }
}
