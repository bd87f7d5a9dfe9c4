package com.core.sdk.ui.gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 展开全部行、自身不滚动的GridView，用于放在ScrollView等可滚动的父View中
 */
public class ScrollbarGridView extends GridView {

    public ScrollbarGridView(Context context) {
        super(context);
    }

    public ScrollbarGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollbarGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The top two bits of a MeasureSpec hold the mode, so the size must fit in 30 bits.
        // AT_MOST with this size lets the grid take the height of all its rows.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
