package com.core.sdk.ui.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.core.sdk.ui.adapter.AdapterItem;

/**
 * 列表(ListView/GridView)的行ViewHolder基类：由适配器创建并保存在行View的tag中。
 * 绑定新的列表项时先onResetViews、onRecycleItem(旧项)，再onBindItem；同一项只onRefreshView。
 */
public abstract class BaseViewHolder<T, STATE> implements IOnScrollListener {

    /**
     * Null until the first non-null setItem.
     */
    protected AdapterItem<T, STATE> item = null;

    /**
     * 在列表中的位置；可展开列表中为子项在组内的位置
     */
    protected int posIndex = -1;

    /**
     * 可展开列表中所在组的位置
     */
    protected int posGroupIndex = -1;

    /**
     * Updated only through onScrollStateChanged and 0 before any event. A list must pass scroll
     * events on, as PullToRefreshListView does with setOnScrollStateChangedListenerList.
     */
    protected int scrollState = 0;

    private final View rootView;

    private final Context context;

    public BaseViewHolder(View rootView, Context context) {
        this.rootView = rootView;
        this.context = context;
    }

    /**
     * Binds the item: when isChangedForCurrentEntity says it differs from the bound one, the old
     * one is reset and recycled and the new one bound; otherwise the views are only refreshed.
     */
    public void setItem(AdapterItem<T, STATE> item) {
        // A null item is ignored and the previous binding stays.
        if (item == null) {
            return;
        }
        if (isChangedForCurrentEntity(item)) {
            // On the first binding nothing is reset or recycled, because nothing was bound yet.
            if (this.item != null) {
                resetViews();
                // Reset and recycle run while this.item is still the old item, so onRecycleItem
                // sees the item being left.
                recycleItem();
            }
            this.item = item;
            bindItem();
        } else {
            // The field is replaced even when the items count as equal, so an override that
            // compares by content ends up holding the new instance.
            this.item = item;
            refreshView();
        }
    }

    /**
     * 新的列表项是否与当前绑定的不同(默认按引用比较)
     */
    protected boolean isChangedForCurrentEntity(AdapterItem<T, STATE> item) {
        // By default, the same AdapterItem passed again, for example after notifyDataSetChanged,
        // only triggers onRefreshView.
        return this.item != item;
    }

    public AdapterItem<T, STATE> getItem() {
        return item;
    }

    private void bindItem() {
        onBindItem();
    }

    public final void refreshView() {
        onRefreshView();
    }

    public final View getRootView() {
        return rootView;
    }

    public final void initViews() {
        onInitViews(rootView);
    }

    public final void resetViews() {
        onResetViews();
    }

    public final void recycleItem() {
        onRecycleItem();
    }

    public final void destroy() {
        onDestroy();
    }

    /**
     * 初始化控件
     */
    protected abstract void onInitViews(View rootView);

    /**
     * 绑定数据
     */
    protected abstract void onBindItem();

    /**
     * 重置控件状态
     */
    protected abstract void onResetViews();

    /**
     * 回收旧的列表项
     */
    protected abstract void onRecycleItem();

    /**
     * 同一项的局部刷新
     */
    protected abstract void onRefreshView();

    /**
     * 适配器销毁时释放资源
     */
    protected abstract void onDestroy();

    /**
     * 在行View内查找控件
     */
    @SuppressWarnings("unchecked")
    protected final <V extends View> V find(int id) {
        // The cast is unchecked. A wrong view type throws ClassCastException where the result is
        // assigned.
        return (V) rootView.findViewById(id);
    }

    public final Context getMyContext() {
        return context;
    }

    public final int getPosIndex() {
        return posIndex;
    }

    public final void setPosIndex(int posIndex) {
        this.posIndex = posIndex;
    }

    public final int getPosGroupIndex() {
        return posGroupIndex;
    }

    public final void setPosGroupIndex(int posGroupIndex) {
        this.posGroupIndex = posGroupIndex;
    }

    @Override
    public void onScrollStateChanged(ViewGroup viewGroup, int scrollState) {
        this.scrollState = scrollState;
    }

    @Override
    public void onScroll(ViewGroup viewGroup, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
