package com.core.sdk.ui.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 展开全部行、自身不滚动的ListView，用于放在ScrollView等可滚动的父View中
 */
public class ScrollbarListView extends ListView {

    public ScrollbarListView(Context context) {
        super(context);
    }

    public ScrollbarListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollbarListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The top two bits of a MeasureSpec hold the mode, so the size must fit in 30 bits.
        // AT_MOST lets ListView measure every row and report their total height.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
