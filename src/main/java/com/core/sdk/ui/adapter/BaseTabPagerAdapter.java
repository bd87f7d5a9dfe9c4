package com.core.sdk.ui.adapter;

import android.content.res.ColorStateList;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * 标签页(TabPagerAcitivty)的Fragment适配器：每页另给出标签的图标、背景、文字颜色和图标大小
 */
public abstract class BaseTabPagerAdapter extends FragmentPagerAdapter {

    /**
     * Subclasses still supply getItem and getCount of FragmentPagerAdapter. The methods below only
     * describe how each tab looks.
     */
    public BaseTabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * 标签图标的资源id，0为无图标
     */
    public abstract int getPageImageResourceId(int position);

    /**
     * 标签背景的资源id，0为无背景
     */
    public abstract int getPageBackgroupResourceId(int position);

    /**
     * 标签文字颜色，null为布局中的颜色
     */
    public abstract ColorStateList getTextColorStateList();

    /**
     * 图标的宽和高(像素)，null为图标原大小
     */
    public abstract int[] getImageViewSize();
}
