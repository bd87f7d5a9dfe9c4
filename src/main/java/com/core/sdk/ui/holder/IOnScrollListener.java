package com.core.sdk.ui.holder;

import android.view.ViewGroup;

/**
 * 列表滚动的监听
 */
public interface IOnScrollListener {

    void onScrollStateChanged(ViewGroup viewGroup, int scrollState);

    /**
     * Same arguments as AbsListView.OnScrollListener.onScroll, with viewGroup being the list.
     */
    void onScroll(ViewGroup viewGroup, int firstVisibleItem, int visibleItemCount, int totalItemCount);
}
