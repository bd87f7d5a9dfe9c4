/*
 * Backs a RecyclerView with a list of AdapterItem wrappers plus a separate list of header views,
 * and leaves holder creation to subclasses through onCreateItemViewHolder. createAndInitViewHolder
 * runs initViews on each new holder unless that holder reports itself as a header. Each bind only
 * attaches click and long-click wrappers, which report the bound position to the registered
 * listeners. Positions below the header count are treated as header rows by isHeaderPosition. The
 * add, insert, remove and clear methods edit only these lists and do not notify the RecyclerView
 * themselves.
 */
package com.pelverix.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.core.sdk.core.LogUtil;
import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.ui.adapter.OnAdapterItemStateChangeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * VH is tied to the same T and STATE as the stored items, so holders and the item list agree on
 * data and state types.
 */
public abstract class BaseRecyclerAdapter<T, STATE, VH extends BaseViewHolder2<T, STATE>>
        extends RecyclerView.Adapter<VH> {

    /**
     * Built once from the constructor's context, so subclasses can inflate rows with it in
     * onCreateItemViewHolder.
     */
    protected LayoutInflater inflater;

    private Context context;

    private final String tag = "BaseRecyclerAdapter";

    public BaseRecyclerAdapter(Context context) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Data rows in display order. Field initializers run before the constructor body, so this list
     * exists although it is declared after the constructor.
     */
    private ArrayList<AdapterItem<T, STATE>> items = new ArrayList<AdapterItem<T, STATE>>();

    /**
     * These stay null until a setter is called. bindListeners attaches wrappers only for non-null
     * listeners, so a listener set after a row was bound reaches that row only when it is bound
     * again.
     */
    private OnItemClickListener clickListener = null;
    private OnItemLongClickListener longClickListener = null;

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createAndInitViewHolder(parent, viewType);
    }

    public final VH createAndInitViewHolder(ViewGroup parent, int viewType) {
        VH vh = onCreateItemViewHolder(parent, viewType);
        // Header holders skip initViews and only log at error level. Every other holder gets
        // initViews, which passes its root view to onInitViews.
        if (vh.isHeader()) {
            LogUtil.e(tag, "vh is Header");
        } else {
            vh.initViews();
        }
        return vh;
    }

    @Override
    public  void onBindViewHolder(final VH vh, int position) {
        bindListeners(vh, position);
    }

    /**
     * Each bind creates new wrappers that capture this position, so a click reports the position
     * from that row's latest bind rather than a value looked up at click time. The position
     * includes header rows: with two headers, positions 0 and 1 are headers per isHeaderPosition,
     * and 2 is the first other row.
     */
    public void bindListeners(VH vh, int position) {
        if (clickListener != null) {
            vh.getRootView().setOnClickListener(
                    new ClickWrapper(position, clickListener));
        }

        if (longClickListener != null) {
            vh.getRootView().setOnLongClickListener(
                    new LongClickWrapper(position, longClickListener));
        }
    }

    // Header views are counted together with the data items
    @Override
    public int getItemCount() {
        return items.size() + headerViews.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it changes whenever rows are inserted or removed
        // before it.
        return position;
    }

    /**
     * Adapts View.OnClickListener to OnItemClickListener by adding the position captured when the
     * row was bound.
     */
    class ClickWrapper implements View.OnClickListener {

        private OnItemClickListener listener = null;
        int position;

        public ClickWrapper(int position, OnItemClickListener listener) {
            this.position = position;
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            listener.onItemClick(v, position);
        }

    }

    class LongClickWrapper implements View.OnLongClickListener {

        int position;
        OnItemLongClickListener listener;

        public LongClickWrapper(int position, OnItemLongClickListener listener) {
            this.position = position;
            this.listener = listener;
        }

        @Override
        public boolean onLongClick(View v) {
            // Returns the listener's result, which tells Android whether the long press was
            // consumed.
            return listener.onItemLongClick(v, position);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.longClickListener = listener;
    }

    /**
     * Empties both the data items and the header views, whereas clearData keeps the headers.
     */
    public void clear() {
        items.clear();
        headerViews.clear();
    }

    public int getDataCount() {
        return items.size();
    }

    public void clearData() {
        items.clear();
    }

    private AdapterItem<T, STATE> createItem(T data, STATE state) {
        // A null data value yields no item, which is how insertItem and addItemWithListener skip
        // null data.
        return (data == null) ? null : new AdapterItem<T, STATE>(data, state);
    }

    public AdapterItem<T, STATE> addItem(T data, STATE state) {
        return insertItem(items.size(), data, state);
    }

    /**
     * position indexes the data list, not the adapter, so it excludes headers. It must be from 0
     * to the data count inclusive, or ArrayList.add throws IndexOutOfBoundsException. Null data
     * inserts nothing and returns null.
     */
    public AdapterItem<T, STATE> insertItem(int position, T data, STATE state) {
        AdapterItem<T, STATE> item = createItem(data, state);
        if (item != null)
            items.add(position, item);
        return item;
    }

    /**
     * Appends the given AdapterItem object itself rather than building a new wrapper from data and
     * state.
     */
    public AdapterItem<T, STATE> addItem(AdapterItem<T, STATE> item) {
        items.add(item);
        return item;
    }

    public AdapterItem<T, STATE> addItemWithListener(T data, STATE state,
            OnAdapterItemStateChangeListener<T, STATE> listener) {
        // The listener is attached only when an item was actually created, so null data returns
        // null with no listener set.
        AdapterItem<T, STATE> item = addItem(data, state);
        if (item != null)
            item.setOnAdapterItemStateChangeListener(listener);
        return item;
    }

    public AdapterItem<T, STATE> getItem(int position) {
        return items.get(position);
    }

    /**
     * Removes the first element equal to item by equals. A null item or an empty list leaves the
     * list untouched.
     */
    public void removeItem(AdapterItem<T, STATE> item) {
        if (item != null && items != null && items.size() != 0) {
            items.remove(item);
        }
    }

    public AdapterItem<T, STATE> removeItemAt(int position) {

        // Positions at or past the end return null. The index has no header offset, and a negative
        // value reaches ArrayList.remove, which throws.
        if (items != null && position < items.size()) {
            return items.remove(position);
        }
        return null;
    }

    public ArrayList<AdapterItem<T, STATE>> getItems() {
        // A fresh list, so adding to or removing from it leaves the adapter unchanged. The
        // AdapterItem objects inside are the same ones the adapter holds.
        ArrayList<AdapterItem<T, STATE>> list = new ArrayList<AdapterItem<T, STATE>>();
        list.addAll(items);
        return list;
    }

    protected Context getContext() {
        return context;
    }

    protected abstract VH onCreateItemViewHolder(ViewGroup parent, int viewType);

    /**
     * Header views in insertion order; addHeaderView never stores null.
     */
    private List<View> headerViews = new ArrayList<>();

    public void addHeaderView(View headerView) {
        if (headerView != null)
            headerViews.add(headerView);
    }

    public boolean  removeHeaderView(View headerView) {
        if (headerView == null)
            return false;

        // Removes the first equal view and reports whether one was found.
        return headerViews.remove(headerView);
    }

    public int getHeaderCount() {
        return headerViews == null ? 0 : headerViews.size();
    }

    public boolean isHeaderPosition(int position) {
        // True for positions 0 through header count minus one; with one header, only position 0
        // qualifies.
        return position < getHeaderCount();
    }

    /**
     * Returns only the first header, or null when there are none.
     */
    public View getHeaderView() {
        if (headerViews.size() == 0) {
            return null;
        }
        return headerViews.get(0);
    }
}
