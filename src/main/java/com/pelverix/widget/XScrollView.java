/*
 * A ScrollView that reports every scroll position change to one optional listener, set with
 * setOnScrollChangeListener, after ScrollView has done its own handling.
 */
package com.pelverix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class XScrollView extends ScrollView {

    private OnScrollChangeListener mOnScrollChangeListener;

    public XScrollView(Context context) {
        super(context);
    }

    public XScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollChangeListener(OnScrollChangeListener onScrollChangeListener) {
        this.mOnScrollChangeListener = onScrollChangeListener;
    }

    /**
     * Receives the new and old horizontal and vertical scroll offsets in pixels, exactly as
     * onScrollChanged gets them.
     */
    public static interface OnScrollChangeListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // With no listener set, scroll changes only reach ScrollView itself.
        if (mOnScrollChangeListener != null) {
           mOnScrollChangeListener.onScrollChanged(l,t,oldl,oldt);
        }
    }
}
