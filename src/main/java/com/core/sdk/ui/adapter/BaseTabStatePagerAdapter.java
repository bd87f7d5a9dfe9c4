package com.core.sdk.ui.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * 不保留离开页面的Fragment实例的标签页适配器；每页另给出标签的图标和背景
 */
public abstract class BaseTabStatePagerAdapter extends FragmentStatePagerAdapter {

    public BaseTabStatePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Same meaning as in BaseTabPagerAdapter: the icon and background resource ids for the tab at
     * position.
     */
    public abstract int getPageImageResourceId(int position);

    public abstract int getPageBackgroupResourceId(int position);
}
