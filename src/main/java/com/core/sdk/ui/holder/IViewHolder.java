package com.core.sdk.ui.holder;

import android.view.View;

import com.core.sdk.ui.adapter.AdapterItem;

/**
 * 列表行的ViewHolder：initViews初始化控件，setItem绑定或刷新数据
 */
public interface IViewHolder<DATA, STATE> extends IOnScrollListener {

    /**
     * BaseViewHolder offers these methods but implements only IOnScrollListener, not this
     * interface.
     */
    void setItem(AdapterItem<DATA, STATE> item);

    AdapterItem<DATA, STATE> getItem();

    void bindItem();

    void refreshView();

    View getRootView();

    void initViews();

    void resetViews();

    void recycleItem();

    void destroy();
}
