/*
 * Lays out up to three children at fixed slots inside the group's measured size. The group takes
 * its size from the incoming specs, and each child is then measured against those same specs.
 * Child 0 is vertically centred at the left edge, child 1 is vertically centred, and child 2 is
 * horizontally centred at the top.
 */
package com.pelverix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.core.sdk.core.LogUtil;

public class HotImageViewGroup extends ViewGroup {

    private final String TAG = "HotImageViewGroup";

    public HotImageViewGroup(Context context) {
        super(context);
    }

    public HotImageViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HotImageViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChildren(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        LogUtil.e(TAG, "group.width=" + getMeasuredWidth() + ",group.height=" + getMeasuredHeight());
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // Children past index 2 keep these zeros and are stacked at the top-left corner.
            int left = 0, top = 0;
            if (i == 0) {
                // For example, a group 300 high and a child 100 high give top = 100; padding is
                // not taken into account.
                top = (getMeasuredHeight() - child.getMeasuredHeight()) / 2;
                left = 0;
            } else if (i == 1) {
                top = (getMeasuredHeight() - child.getMeasuredHeight()) / 2;
                // The offset is this child's own width, not child 0's, e.g. an 80-wide child
                // starts at x = 80.
                left = child.getMeasuredWidth();
            } else if (i == 2) {
                top = 0;
                left = (getMeasuredWidth() - child.getMeasuredWidth()) / 2;
            }
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            LogUtil.e(TAG, "left=" + left + ",top=" + top + ",width=" + child.getMeasuredWidth() + ",height=" + child.getMeasuredHeight());
        }
    }
}
