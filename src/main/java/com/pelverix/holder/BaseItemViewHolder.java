package com.pelverix.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelverix.adapter.AdapterItem2;

/**
 * Holder of one row of an ItemBaseAdapter (and, through AbstractBookItemHolder, of a GridAdapter).
 * The adapter drives it with init, setItem and destroyHolder; the steps reach the subclass
 * through hook names that chain to each other, so a holder overrides whichever name it uses:
 * initViews -> onInitViews -> bindViews, bindItem -> onBindItem -> bindData, resetViews ->
 * onResetViews -> unbind -> onUnbindItem, refreshView -> onRefreshView -> refreshItem -> refresh,
 * recycleItem -> onRecycleItem -> onRecycle -> onRecycled, destroy -> onDestroy -> onDestroyItem
 * -> destroyView.
 */
public abstract class BaseItemViewHolder extends RecyclerView.ViewHolder {

    /**
     * The simple name of the concrete subclass, not of this class.
     */
    protected final String tag = getClass().getSimpleName();

    protected final View rootView;

    private final Context context;

    protected AdapterItem2<Object> item;

    /** Position of the bound item in the adapter, -1 until bound. */
    protected int position = -1;

    /**
     * Set together with position on every setItem, so here it always equals position.
     */
    protected int posIndex = -1;

    /** Page tag passed on to the detail pages this row opens. */
    protected String source = getClass().getSimpleName();

    /**
     * Starts equal to source; both hold the subclass's simple name unless a subclass changes them.
     */
    protected String sourceTag = source;

    public BaseItemViewHolder(View rootView, Context context) {
        super(rootView);
        this.rootView = rootView;
        this.context = context;
    }

    /**
     * Called once after the row view is created.
     */
    public final void init() {
        initViews(rootView);
    }

    /**
     * The same item only refreshes the views; another item first resets the views and recycles
     * the old item, then binds the new one.
     */
    @SuppressWarnings("unchecked")
    public final void setItem(AdapterItem2<?> newItem, int position) {
        // The position is stored even for a null item, which keeps the previous item bound.
        this.position = position;
        this.posIndex = position;
        if (newItem == null) {
            return;
        }
        // An identity check: an equal but distinct item is reset, recycled and bound again.
        if (this.item == newItem) {
            refreshView();
            return;
        }
        // Reset and recycle run before this.item is replaced, so those hooks still see the old
        // item; on the first bind they are skipped.
        if (this.item != null) {
            resetViews();
            recycleItem();
        }
        this.item = (AdapterItem2<Object>) newItem;
        bindItem();
    }

    /**
     * Redraws the bound item, e.g. after its state changed.
     */
    public final void refreshHolder() {
        if (item != null) {
            refreshView();
        }
    }

    /**
     * Runs the destroy hooks even if nothing was ever bound, and leaves item set.
     */
    public final void destroyHolder() {
        destroy();
    }

    /**
     * Each hook only calls the next name, so an override that doesn't call super skips every later
     * name in that chain.
     */
    protected void initViews(View rootView) {
        onInitViews(rootView);
    }

    protected void onInitViews(View rootView) {
        bindViews(rootView);
    }

    protected void bindViews(View rootView) {
    }

    protected void bindItem() {
        onBindItem();
    }

    protected void onBindItem() {
        bindData();
    }

    protected void bindData() {
    }

    protected void resetViews() {
        onResetViews();
    }

    protected void onResetViews() {
        unbind();
    }

    protected void unbind() {
        onUnbindItem();
    }

    protected void onUnbindItem() {
    }

    protected void refreshView() {
        onRefreshView();
    }

    protected void onRefreshView() {
        refreshItem();
    }

    protected void refreshItem() {
        refresh();
    }

    protected void refresh() {
    }

    protected void recycleItem() {
        onRecycleItem();
    }

    protected void onRecycleItem() {
        onRecycle();
    }

    protected void onRecycle() {
        onRecycled();
    }

    protected void onRecycled() {
    }

    protected void destroy() {
        onDestroy();
    }

    protected void onDestroy() {
        onDestroyItem();
    }

    protected void onDestroyItem() {
        destroyView();
    }

    protected void destroyView() {
    }

    /**
     * These three getters return the same field; it stays null until the first non-null setItem.
     */
    public AdapterItem2<Object> getItem() {
        return item;
    }

    public AdapterItem2<Object> getAdapterItem() {
        return item;
    }

    public AdapterItem2<Object> getHolderItem() {
        return item;
    }

    public View getRootView() {
        return rootView;
    }

    public View getItemView() {
        return rootView;
    }

    public Context getContext() {
        return context;
    }

    public Context getMyContext() {
        return context;
    }

    public Context getViewContext() {
        return context;
    }

    public Context getHostContext() {
        return context;
    }

    public Context getActivityContext() {
        return context;
    }

    /**
     * Both position getters return -1 before the first setItem.
     */
    public int getItemPosition() {
        return position;
    }

    public int getItemIndex() {
        return position;
    }

    /**
     * Unchecked cast: a V that doesn't match the view throws ClassCastException where the result
     * is assigned. A missing id gives null.
     */
    @SuppressWarnings("unchecked")
    protected <V extends View> V findView(int id) {
        return (V) rootView.findViewById(id);
    }

    protected <V extends View> V find(int id) {
        return findView(id);
    }

    protected <V extends View> V findChildView(int id) {
        return findView(id);
    }

    protected <V extends View> V findViewById(int id) {
        return findView(id);
    }
}
