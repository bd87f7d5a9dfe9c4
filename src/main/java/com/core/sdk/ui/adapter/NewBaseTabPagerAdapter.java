package com.core.sdk.ui.adapter;

import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * 标签页适配器：每页的标签图标和背景直接给出Drawable，标题用getPageTitle
 */
public abstract class NewBaseTabPagerAdapter extends FragmentPagerAdapter {

    public NewBaseTabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Tab icon for the page at position. Titles come from getPageTitle, which subclasses override.
     */
    public abstract Drawable getPageImage(int position);

    public abstract Drawable getPageBackground(int position);
}
