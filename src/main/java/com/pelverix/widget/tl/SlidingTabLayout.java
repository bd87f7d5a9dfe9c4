package com.pelverix.widget.tl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelverix.util.SkinColors;

/**
 * Scrollable row of tabs for the pages of a ViewPager (their page titles), with an indicator line under the
 * selected tab that follows the page scroll. Its only child is the LinearLayout holding the tab views. Tapping
 * a tab shows its page; the selected tab is kept in view.
 */
public class SlidingTabLayout extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    private ViewPager viewPager;
    private TabSelectCallback listener;

    private int currentTab = 0;
    private float pageOffset = 0;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        density = context.getResources().getDisplayMetrics().density;
        // Stretches the tab container to at least the view's width.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        // Without this, onDraw, and so the indicator, would be skipped.
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager viewPager) {
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(this);
        }
        this.viewPager = viewPager;
        // viewPager must not be null. Tabs are built once here, so later adapter changes show only
        // after another setViewPager call.
        viewPager.addOnPageChangeListener(this);
        currentTab = viewPager.getCurrentItem();
        pageOffset = 0;
        buildTabs();
    }

    public void setOnTabSelectListener(TabSelectCallback listener) {
        this.listener = listener;
    }

    public int getTabCount() {
        return tabsContainer.getChildCount();
    }

    public void setCurrentTab(int index) {
        if (index < 0 || index >= getTabCount()) {
            return;
        }
        currentTab = index;
        pageOffset = 0;
        // Moving the pager also calls onPageSelected, which restyles and scrolls again.
        if (viewPager != null && viewPager.getCurrentItem() != index) {
            viewPager.setCurrentItem(index);
        }
        updateTabStyles();
        scrollToTab(index);
    }

    private void buildTabs() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        int padding = (int) (14 * density);
        for (int i = 0; i < count; i++) {
            TextView tab = new TextView(getContext());
            CharSequence title = adapter.getPageTitle(i);
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine(true);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tab.setPadding(padding, 0, padding, 0);
            final int index = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the selected tab only reports a reselect; the pager does not move.
                    if (index == currentTab) {
                        if (listener != null) {
                            listener.onTabReselected(index);
                        }
                    } else {
                        setCurrentTab(index);
                        if (listener != null) {
                            listener.onNewTabSelected(index);
                        }
                    }
                }
            });
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
        }
        updateTabStyles();
    }

    private void updateTabStyles() {
        // the skin's tab colours: [0] selected, [1] unselected
        int[] colors = SkinColors.getSkinTabColors(getContext());
        // The indicator uses the selected tab colour.
        indicatorPaint.setColor(colors[0]);
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            tab.setTextColor(i == currentTab ? colors[0] : colors[1]);
        }
        invalidate();
    }

    private void scrollToTab(final int index) {
        // Posted so the tab's position and width are read after layout.
        post(new Runnable() {
            @Override
            public void run() {
                View tab = tabsContainer.getChildAt(index);
                if (tab != null) {
                    // Centres the tab in the view; HorizontalScrollView keeps the scroll inside
                    // its range.
                    smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                }
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabsContainer.getChildAt(currentTab);
        if (tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = tabsContainer.getChildAt(currentTab + 1);
        // Slides the indicator toward the next tab. For example, a pageOffset of 0.5 puts it
        // halfway.
        if (next != null && pageOffset > 0) {
            left += (next.getLeft() - left) * pageOffset;
            right += (next.getRight() - right) * pageOffset;
        }
        // The line covers the middle half of the tab, with a quarter cut from each side.
        float inset = (right - left) / 4;
        float height = 3 * density;
        canvas.drawRect(left + inset, getHeight() - height, right - inset, getHeight(), indicatorPaint);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            listener.onPageScrolled(this, oldl, l, l - oldl, l);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // While scrolling, position is the left of the two visible pages. Text colours change only
        // in onPageSelected.
        currentTab = position;
        pageOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        currentTab = position;
        pageOffset = 0;
        updateTabStyles();
        scrollToTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
