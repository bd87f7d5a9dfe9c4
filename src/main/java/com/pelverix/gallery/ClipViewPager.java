/*
 * A BaseViewPager that passes touch events straight to its superclass and has a helper that works
 * out which child a touch falls in.
 */
package com.pelverix.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.core.sdk.ui.BaseViewPager;

public class ClipViewPager extends BaseViewPager {


    public ClipViewPager(Context context) {
        super(context);
    }

    public ClipViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }


    /**
     * 获取点击在哪个位置
     */
    private View viewOfClickOnScreen(MotionEvent event) {
        // Children are tested in order and the first hit wins. The x bounds come from each child's
        // screen x plus its width, and the y bounds from this pager's top and bottom. The
        // comparisons are strict, so a touch exactly on an edge matches no child, and null comes
        // back when nothing matches.
        final int count = getChildCount();
        for (int p = 0; p < count; p++) {
            View child = getChildAt(p);
            int[] location = new int[2];
            child.getLocationOnScreen(location);
            int left = location[0];
            int top = this.getTop();
            int right = location[0] + child.getWidth();
            int down = this.getBottom();
            float x = event.getX();
            float y = event.getY();
            boolean isInside = x > left && x < right && y > top && y < down;
            if (isInside) {
                return child;
            }
        }

        return null;
    }
}
