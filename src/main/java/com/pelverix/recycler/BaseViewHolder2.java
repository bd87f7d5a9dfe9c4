/*
 * Base row holder that keeps a root view, a Context and the AdapterItem currently shown. Each
 * public lifecycle method is final and forwards to one abstract on* hook, so subclasses supply
 * only the hooks. setItem chooses between a partial refresh and a full rebind by comparing the new
 * item with the stored one, and recycles the old item before replacing it. Position, last position
 * and the latest scroll values are only stored here, written through the setters and scroll
 * callbacks for subclasses to read.
 */
package com.pelverix.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.ui.holder.IViewHolder;

/**
 *
 * BaseViewHolder类<br/>
 * 基本的ViewHolder，传入整个行View，并调用initViews方法将该行View需要初始化的控件绑定<br/>
 *
 */
public abstract class BaseViewHolder2<DATA, STATE> extends RecyclerView.ViewHolder implements
        IViewHolder<DATA, STATE> {

    /**
     * Simple name of the runtime subclass, not of this base class, because getClass resolves on
     * the actual object.
     */
    protected final String className = getClass().getSimpleName();

    protected AdapterItem<DATA, STATE> item = null;

    private View rootView = null;

    private final Context context;

    /**
     * Stays false unless setHeader is called. The adapter's createAndInitViewHolder reads it to
     * skip initViews.
     */
    private boolean header = false;

    /**
     * Both stay -1, meaning unset, until setPosition or setLastPosition is called; nothing here
     * updates them on its own.
     */
    protected int position = -1;

    protected int lastPosition = -1;

    /**
     * Latest values passed to onScrollStateChanged and onScroll, kept for subclasses.
     */
    protected int scrollState = 0;
    protected int firstVisibleItem = 0;
    protected int visibleItemCount = 0;
    protected int totalItemCount = 0;

    public BaseViewHolder2(View rootView, Context context) {
        super(rootView);
        this.rootView = rootView;
        this.context = context;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }

    public boolean isHeader() {
        return this.header;
    }

    @Override
    public void setItem(AdapterItem<DATA, STATE> item) {
        // A null item is ignored and the current item stays bound.
        if (item != null) {
            // Passing the same object again only runs onRefreshView. A different object resets the
            // views and recycles the old item, then binds the new one. For the very first item,
            // nothing is reset or recycled.
            if (!isItemChanged(item)) {
                refreshView();
            } else {
                if (this.item != null) {
                    resetViews();
                    // Runs while this.item still refers to the old item, so onRecycleItem can
                    // reach it before the field is replaced.
                    recycleItem();
                }
                this.item = item;
                bindItem();
            }
        }
    }

    protected boolean isItemChanged(AdapterItem<DATA, STATE> item) {
        // Compares references, so a distinct but equal item still counts as changed and gets a
        // full rebind. Subclasses may override this.
        return this.item != item;
    }

    @Override
    public final AdapterItem<DATA, STATE> getItem() {
        return item;
    }

    @Override
    public final void bindItem() {
        onBindItem();
    }

    @Override
    public final void refreshView() {
        onRefreshView();
    }

    @Override
    public final View getRootView() {
        return rootView;
    }

    @Override
    public final void initViews() {
        View rootView = getRootView();
        onInitViews(rootView);
    }

    @Override
    public final void resetViews() {
        onResetViews();
    }

    @Override
    public final void recycleItem() {
        onRecycleItem();
    }

    @Override
    public final void destroy() {
        onDestroy();
    }

    /**
     *
     * onInitViews:初始化控件<br/>
     *
     * @param rootView
     */
    protected abstract void onInitViews(View rootView);

    /**
     *
     * onBindItem: 绑定数据<br/>
     *
     */
    protected abstract void onBindItem();

    /**
     *
     * onResetViews: 重置状态<br/>
     *
     */
    protected abstract void onResetViews();

    /**
     *
     * onRecycleItem: 回收，子类缓存<br/>
     *
     */
    protected abstract void onRecycleItem();

    /**
     *
     * onRefreshView: 局部刷新<br/>
     *
     */
    protected abstract void onRefreshView();

    /**
     *
     * onDestroy: 可以释放子类缓存的的item<br/>
     *
     */
    protected abstract void onDestroy();

    /**
     *
     * findView: (通过rootView内部查找子控件)<br/>
     * <p>
     *     采用范型的方式避免了无限次的Cast转换。
     * </p>
     *
     * @param id
     * @return
     */
    @SuppressWarnings("unchecked")
    protected final <V extends View> V findView(int id) {
        // The cast is unchecked, so a wrong V surfaces as a ClassCastException where the result is
        // assigned. An id not found under rootView gives null.
        return (V) rootView.findViewById(id);
    }

    public final Context getContext() {
        return context;
    }

    public final int getItemPosition() {
        return position;
    }

    public final void setPosition(int position) {
        this.position = position;
    }

    public final int getLastPosition() {
        return lastPosition;
    }

    public final void setLastPosition(int lastPosition) {
        this.lastPosition = lastPosition;
    }

    @Override
    public void onScrollStateChanged(ViewGroup viewGroup, int scrollState) {
        this.scrollState = scrollState;
    }

    @Override
    public void onScroll(ViewGroup viewGroup, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {

        this.firstVisibleItem = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;
        this.totalItemCount = totalItemCount;

    }
}
