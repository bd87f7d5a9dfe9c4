package com.core.sdk.ui;

import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.core.sdk.R;
import com.core.sdk.core.BaseActivity;
import com.core.sdk.ui.menu.MenuDrawer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 底部标签页的Activity：内容布局中需有FragmentTabHost(@android:id/tabhost、@android:id/tabs、@android:id/tabcontent)，
 * 每个标签的View由getItemTabLayout布局生成(iv_tab图标、tv_tab标题、iv_tab_red_point红点)，标签的tag为Fragment的类名(简单名)。
 * 整个页面放在左侧抽屉菜单mMenuDrawer的内容中。
 */
public abstract class TabAcitivty extends BaseActivity implements TabHost.OnTabChangeListener {

    /**
     * 切换标签时内容的动画
     */
    public enum Fragment_Animation_Type {
        none,
        fade
    }

    /**
     * 一个标签
     */
    public static class TabInfo {
        private final String tag;
        private final String title;
        private final Class<?> clazz;
        private final Bundle args;
        private final int tabIndex;

        TabInfo(String tag, String title, Class<?> clazz, Bundle args, int tabIndex) {
            this.tag = tag;
            this.title = title;
            this.clazz = clazz;
            this.args = args;
            this.tabIndex = tabIndex;
        }

        public String getTag() {
            return tag;
        }

        public String getTitle() {
            return title;
        }

        public Class<?> getClazz() {
            return clazz;
        }

        public Bundle getArgs() {
            return args;
        }

        public int getTabIndex() {
            return tabIndex;
        }
    }

    protected FragmentTabHost mTabHost;
    protected TabWidget mTabWidget;
    protected MenuDrawer mMenuDrawer;

    /**
     * 标签，按加入顺序，以tag为键
     */
    protected final LinkedHashMap<String, TabInfo> mTabs = new LinkedHashMap<String, TabInfo>();

    /**
     * 各标签的View，按加入顺序
     */
    protected final List<View> tabViewList = new ArrayList<View>();

    protected String currentTabTag = null;

    private String lastTabTag = null;

    private Map<String, String> readPointMap = new HashMap<String, String>();

    /**
     * 标签View的布局
     */
    protected abstract int getItemTabLayout();

    /**
     * 需要显示红点的标签(tag为键)
     */
    protected Map<String, String> buildShowReadPointMap() {
        return new HashMap<String, String>();
    }

    protected Fragment_Animation_Type getAnimationType() {
        return Fragment_Animation_Type.none;
    }

    /**
     * 切换标签时是否销毁原标签的Fragment(默认保留，只从界面分离)
     */
    protected boolean getNeedDestoryOnTabChanged() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must already be set when super.onCreate returns; otherwise mTabHost is
        // null here.
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
        mTabHost.setOnTabChangedListener(this);
        mTabWidget = mTabHost.getTabWidget();
        mMenuDrawer = MenuDrawer.attach(this);
        // addTab reads this map, so it is built before any tab is added. A null result keeps the
        // empty default.
        Map<String, String> points = buildShowReadPointMap();
        if (points != null) {
            readPointMap = points;
        }
    }

    /**
     * 加入一个标签
     *
     * @param title    标题
     * @param icon     图标
     * @param redPoint 大于0时显示红点
     * @param clazz    标签内容的Fragment类
     * @param args     Fragment的参数
     */
    protected void addTab(String title, StateListDrawable icon, int redPoint, Class<?> clazz, Bundle args) {
        // The simple class name is both the map key and the fragment tag. Each Fragment class can
        // therefore back only one tab, and classes from different packages must not share a simple
        // name.
        String tag = clazz.getSimpleName();
        // The position in add order, captured for the same-tab click check and stored in TabInfo.
        final int index = mTabs.size();
        final View tabView = LayoutInflater.from(this).inflate(getItemTabLayout(), mTabWidget, false);
        TextView titleView = (TextView) tabView.findViewById(R.id.tv_tab);
        if (titleView != null) {
            titleView.setText(title);
        }
        ImageView iconView = (ImageView) tabView.findViewById(R.id.iv_tab);
        if (iconView != null && icon != null) {
            iconView.setImageDrawable(icon);
        }
        View point = tabView.findViewById(R.id.iv_tab_red_point);
        if (point != null) {
            // The point shows when redPoint is above 0 or when the tag is in readPointMap.
            point.setVisibility(redPoint > 0 || readPointMap.containsKey(tag) ? View.VISIBLE : View.GONE);
        }
        tabView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A tap on the tab already shown is reported; the tab host still handles the touch.
                if (event.getAction() == MotionEvent.ACTION_UP && mTabHost.getCurrentTab() == index) {
                    onTabSameClick(v, index);
                }
                return false;
            }
        });
        mTabs.put(tag, new TabInfo(tag, title, clazz, args, index));
        tabViewList.add(tabView);
        // The tabs share the TabWidget's width equally (the item layout's own width would let the first tab take it all).
        tabView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
        // 每个标签的Fragment在此按标签顺序生成并一直保留，切换标签时只隐藏与显示(见onTabChanged)
        Fragment fragment = Fragment.instantiate(this, clazz.getName(), args);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .add(android.R.id.tabcontent, fragment, tag);
        // Only the first tab's fragment stays visible; every later one is hidden as it is added.
        if (currentTabTag != null) {
            transaction.hide(fragment);
        }
        transaction.commit();
        // The factory returns an empty placeholder; the real content is the fragment added above.
        mTabHost.addTab(mTabHost.newTabSpec(tag).setIndicator(tabView).setContent(new TabHost.TabContentFactory() {
            @Override
            public View createTabContent(String tag) {
                return new View(TabAcitivty.this);
            }
        }));
        // TabHost.addTab puts the indicator into the TabWidget; a TabHost that adds it to itself instead (as the
        // test runtime's does) would draw it over the content, so it is moved into the bottom TabWidget.
        if (tabView.getParent() != mTabWidget) {
            if (tabView.getParent() instanceof ViewGroup) {
                ((ViewGroup) tabView.getParent()).removeView(tabView);
            }
            tabView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
            mTabWidget.addView(tabView);
        }
        // The first tab added becomes current. lastTabTag is seeded so the first switch reports
        // onFragmentHide for it.
        if (currentTabTag == null) {
            currentTabTag = mTabHost.getCurrentTabTag();
            lastTabTag = currentTabTag;
        }
    }

    /**
     * 切换到第index个标签，超出范围时不做任何事
     */
    protected void setTabIndex(int index) {
        if (index >= 0 && index < mTabs.size()) {
            mTabHost.setCurrentTab(index);
        }
    }

    public int getTabIndex(Class<?> clazz) {
        TabInfo info = mTabs.get(clazz.getSimpleName());
        return info == null ? -1 : info.getTabIndex();
    }

    /**
     * 隐藏当前标签的红点
     */
    protected void hideCurrentRedPoint() {
        int index = mTabHost.getCurrentTab();
        if (index >= 0 && index < tabViewList.size()) {
            View point = tabViewList.get(index).findViewById(R.id.iv_tab_red_point);
            if (point != null) {
                point.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 显示第index个标签的红点
     */
    protected void showAppointTabRedPoint(int index) {
        if (index >= 0 && index < tabViewList.size()) {
            View point = tabViewList.get(index).findViewById(R.id.iv_tab_red_point);
            if (point != null) {
                point.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * TabHost的回调：显示当前标签的Fragment、隐藏其余的，通知Fragment的隐藏与显示，再回调onTabChanged(int)
     */
    @Override
    public void onTabChanged(String tabId) {
        // Runs the adds committed in addTab first so that findFragmentByTag can find those
        // fragments.
        getSupportFragmentManager().executePendingTransactions();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (String tag : mTabs.keySet()) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
            if (fragment != null) {
                if (tag.equals(tabId)) {
                    transaction.show(fragment);
                } else {
                    transaction.hide(fragment);
                }
            }
        }
        // Allows state loss so that a switch after the state is saved does not throw.
        transaction.commitAllowingStateLoss();
        // onFragmentHide is skipped when the same tab is selected again, but onFragmentShow is
        // called every time.
        if (lastTabTag != null && !lastTabTag.equals(tabId)) {
            Fragment old = getSupportFragmentManager().findFragmentByTag(lastTabTag);
            if (old != null) {
                onFragmentHide(old);
            }
        }
        Fragment current = getSupportFragmentManager().findFragmentByTag(tabId);
        if (current != null) {
            onFragmentShow(current);
        }
        lastTabTag = tabId;
        if (getAnimationType() == Fragment_Animation_Type.fade) {
            View content = findViewById(android.R.id.tabcontent);
            if (content != null) {
                AlphaAnimation fade = new AlphaAnimation(0f, 1f);
                fade.setDuration(200);
                content.startAnimation(fade);
            }
        }
        onTabChanged(mTabHost.getCurrentTab());
    }

    protected void onTabChanged(int tabIndex) {
    }

    protected void onFragmentShow(Fragment fragment) {
    }

    protected void onFragmentHide(Fragment fragment) {
    }

    /**
     * 点击了当前已选中的标签
     */
    protected void onTabSameClick(View view, int index) {
    }
}
