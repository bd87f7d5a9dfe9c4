package com.pelverix.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * RecyclerView of a page that can be pulled down; the page hosting it is told when it is hidden.
 */
public class PullToRefreshRecyclerView extends RecyclerView {

    /**
     * Implemented by the page hosting the list. Its only callback is onPageHidden, for when that
     * page is covered.
     */
    public interface OnRefreshListener {

        /**
         * The page holding the list was hidden (another tab or screen came over it).
         */
        void onPageHidden();
    }

    public PullToRefreshRecyclerView(Context context) {
        super(context);
    }

    public PullToRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The three constructors mirror RecyclerView's, so the view can be built in code or inflated
     * from layout XML.
     */
    public PullToRefreshRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
