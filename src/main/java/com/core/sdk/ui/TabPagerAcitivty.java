package com.core.sdk.ui;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.core.sdk.R;
import com.core.sdk.core.BaseActivity;
import com.core.sdk.ui.adapter.BaseTabPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 顶部标签 + ViewPager 的Activity：内容布局需含tab_pager_tabs_layout(标签栏)和tab_pager_view_pager，
 * 每个标签由getItemLayout布局生成(标题tv_tab)，标题、图标、背景、颜色取自createAdapter给出的适配器。
 * 点击标签切换页面，当前页的标签处于selected状态。
 */
public abstract class TabPagerAcitivty<V extends BaseTabPagerAdapter> extends BaseActivity {

    protected ViewPager mViewPager;
    protected LinearLayout mTabsLayout;
    protected V mAdapter;
    protected final List<View> tabViews = new ArrayList<View>();

    protected abstract V createAdapter();

    /**
     * 标签的布局
     */
    protected abstract int getItemLayout();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mViewPager = (ViewPager) findViewById(R.id.tab_pager_view_pager);
        mTabsLayout = (LinearLayout) findViewById(R.id.tab_pager_tabs_layout);
        mAdapter = createAdapter();
        // Tabs are built once from the adapter's count at this point; buildTabs runs only here.
        mViewPager.setAdapter(mAdapter);
        buildTabs();
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // The listener fires only on changes, so the initial page is marked by hand.
        selectTab(mViewPager.getCurrentItem());
    }

    private void buildTabs() {
        mTabsLayout.removeAllViews();
        tabViews.clear();
        ColorStateList colors = mAdapter.getTextColorStateList();
        int[] size = mAdapter.getImageViewSize();
        for (int i = 0; i < mAdapter.getCount(); i++) {
            // A final copy for the click listener.
            final int position = i;
            View tab = LayoutInflater.from(this).inflate(getItemLayout(), mTabsLayout, false);
            TextView title = (TextView) tab.findViewById(R.id.tv_tab);
            if (title != null) {
                title.setText(mAdapter.getPageTitle(i));
                if (colors != null) {
                    title.setTextColor(colors);
                }
                int imageRes = mAdapter.getPageImageResourceId(i);
                if (imageRes != 0) {
                    Drawable d = getResources().getDrawable(imageRes);
                    // The size must hold width and height; otherwise the drawable's intrinsic size
                    // is used. setCompoundDrawables draws nothing without bounds.
                    if (size != null && size.length >= 2) {
                        d.setBounds(0, 0, size[0], size[1]);
                    } else {
                        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                    }
                    title.setCompoundDrawables(d, null, null, null);
                }
            }
            int bgRes = mAdapter.getPageBackgroupResourceId(i);
            if (bgRes != 0) {
                tab.setBackgroundResource(bgRes);
            }
            // Zero width with weight 1 gives every tab an equal share of the bar.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            mTabsLayout.addView(tab, lp);
            tabViews.add(tab);
        }
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabViews.size(); i++) {
            View tab = tabViews.get(i);
            // Both the tab and its title get the selected state, so selectors on either one react.
            tab.setSelected(i == position);
            View title = tab.findViewById(R.id.tv_tab);
            if (title != null) {
                title.setSelected(i == position);
            }
        }
    }
}
