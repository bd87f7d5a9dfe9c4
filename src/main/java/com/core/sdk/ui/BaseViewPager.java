package com.core.sdk.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * ViewPager基类：拦截横向拖动时让父View不再拦截触摸(嵌在可滚动的父View或抽屉中时用)
 */
public class BaseViewPager extends ViewPager {

    public BaseViewPager(Context context) {
        super(context);
    }

    public BaseViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private float mDownX;
    private float mDownY;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && getParent() != null) {
            float dx = Math.abs(ev.getX() - mDownX);
            float dy = Math.abs(ev.getY() - mDownY);
            // Only a drag that is past the slop and more horizontal than vertical claims the
            // gesture. Vertical drags are left to the parent.
            if (dx > ViewConfiguration.get(getContext()).getScaledTouchSlop() && dx > dy) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
