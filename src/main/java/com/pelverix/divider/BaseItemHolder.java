package com.pelverix.divider;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.core.sdk.ui.adapter.AdapterItem;

/**
 * ViewHolder of BaseRecyclerAdapter: holds one AdapterItem and its row view.
 * <p>
 * Subclasses use one of several hook name sets; each hook's default hands over to the next name of the same
 * step, so whichever one a subclass overrides is called exactly once:
 * initViews → bindViews → onInitViews, bindData → bindItem → onBindItem, refresh → refreshItem → onRefreshView,
 * onRecycle → resetViews → onResetViews, unbind → recycleCover → onRecycleItem, onViewRecycled → onUnbind.
 */
public abstract class BaseItemHolder extends RecyclerView.ViewHolder {

    private final Context context;

    private AdapterItem item;

    private String uuid;

    public BaseItemHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;
    }

    /**
     * The same item instance only refreshes the views; a new item first resets the views and recycles the old
     * item, then binds.
     */
    final void setItem(AdapterItem item) {
        // A null item is ignored; the holder keeps its previous item.
        if (item == null) {
            return;
        }
        // Compared by identity: an equal but different item is bound anew.
        if (this.item == item) {
            refresh();
        } else {
            // On the first bind there is nothing to reset or recycle.
            if (this.item != null) {
                onRecycle();
                unbind();
            }
            // Replaced only after the reset and recycle hooks ran, so they still see the old item
            // through getItem.
            this.item = item;
            bindData();
        }
    }

    public AdapterItem getItem() {
        return item;
    }

    public View getItemView() {
        return itemView;
    }

    public Context getContext() {
        return context;
    }

    public Context getMyContext() {
        return context;
    }

    public String getUuid() {
        return uuid;
    }

    public BaseItemHolder setUuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

    @SuppressWarnings("unchecked")
    protected <V extends View> V findView(int id) {
        // A wrong view type fails with ClassCastException where the result is assigned.
        return (V) itemView.findViewById(id);
    }

    // ---- init ----
    protected void initViews(View itemView) {
        bindViews(itemView);
    }

    protected void bindViews(View itemView) {
        onInitViews(itemView);
    }

    protected void onInitViews(View itemView) {
    }

    // ---- bind ----
    protected void bindData() {
        bindItem();
    }

    protected void bindItem() {
        onBindItem();
    }

    protected void onBindItem() {
    }

    // ---- refresh ----
    protected void refresh() {
        refreshItem();
    }

    protected void refreshItem() {
        onRefreshView();
    }

    protected void onRefreshView() {
    }

    // ---- reset ----
    protected void onRecycle() {
        resetViews();
    }

    protected void resetViews() {
        onResetViews();
    }

    protected void onResetViews() {
    }

    // ---- recycle the old item ----
    protected void unbind() {
        recycleCover();
    }

    protected void recycleCover() {
        onRecycleItem();
    }

    protected void onRecycleItem() {
    }

    /**
     * The RecyclerView put this holder's view into its recycle pool.
     */
    public void onViewRecycled() {
        // The item is kept; binding the same item again later only refreshes.
        onUnbind();
    }

    public void onUnbind() {
    }

    /**
     * The adapter is released; free what the holder keeps.
     */
    protected void onDestroy() {
    }
}
