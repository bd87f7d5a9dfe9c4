package com.pelverix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelverix.holder.BaseItemViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * ListView adapter over AdapterItem2 rows. A subclass registers its layouts per data class in its
 * view-type hook (initViewTypes, onInitViewType or registerViewTypes), creates the holder of a new
 * row in its holder hook (createViewHolder, onCreateItemHolder, createItemHolder or
 * onCreateViewHolder) and may pick one of a class's layouts in a layout hook; each hook name
 * chains to the next, so a subclass overrides the name it uses. The view type passed to the holder
 * hook is the index of the row's layout in registration order.
 */
public abstract class ItemBaseAdapter extends BaseAdapter {

    private final Context context;

    private final LayoutInflater inflater;

    private final ViewTypes viewTypes = new ViewTypes();

    private final ArrayList<AdapterItem2> items = new ArrayList<AdapterItem2>();

    private final List<BaseItemViewHolder> holders = new ArrayList<BaseItemViewHolder>();

    public ItemBaseAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        initViewTypes();
    }

    protected void initViewTypes() {
        onInitViewType();
    }

    protected void onInitViewType() {
        registerViewTypes();
    }

    protected void registerViewTypes() {
    }

    protected void addViewType(Class<?> dataClass, int layoutId) {
        viewTypes.add(dataClass, layoutId);
    }

    protected void addBind(Class<?> dataClass, int layoutId) {
        addViewType(dataClass, layoutId);
    }

    protected BaseItemViewHolder createViewHolder(View convertView, Context context, int viewType, Object data) {
        return onCreateItemHolder(convertView, context, viewType, data);
    }

    protected BaseItemViewHolder onCreateItemHolder(View convertView, Context context, int viewType, Object data) {
        return createItemHolder(convertView, context, viewType, data);
    }

    protected BaseItemViewHolder createItemHolder(View convertView, Context context, int viewType, Object data) {
        return onCreateViewHolder(convertView, context, viewType, data);
    }

    protected BaseItemViewHolder onCreateViewHolder(View convertView, Context context, int viewType, Object data) {
        throw new IllegalStateException(getClass().getSimpleName() + " creates no holder");
    }

    protected int getLayoutForItem(AdapterItem2 item, Set<Integer> layoutIds, int position) {
        return getLayoutId(item, layoutIds, position);
    }

    protected int getLayoutId(AdapterItem2 item, Set<Integer> layoutIds, int position) {
        return getLayoutForData(item.getData(), layoutIds);
    }

    protected int getLayoutForData(Object data, Set<Integer> layoutIds) {
        return getItemLayoutId(data, layoutIds);
    }

    protected int getItemLayoutId(Object data, Set<Integer> layoutIds) {
        return getLayoutIdByData(data, layoutIds);
    }

    protected int getLayoutIdByData(Object data, Set<Integer> layoutIds) {
        return getLayoutId(data, layoutIds);
    }

    /**
     * Without a choice of the subclass a class's first registered layout is used.
     */
    protected int getLayoutId(Object data, Set<Integer> layoutIds) {
        return layoutIds.iterator().next();
    }

    private int layoutAt(int position) {
        AdapterItem2 item = items.get(position);
        return getLayoutForItem(item, viewTypes.layoutsOf(item.getData()), position);
    }

    @Override
    public int getViewTypeCount() {
        return Math.max(1, viewTypes.count());
    }

    @Override
    public int getItemViewType(int position) {
        return viewTypes.typeOf(layoutAt(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AdapterItem2 item = items.get(position);
        BaseItemViewHolder holder;
        if (convertView == null) {
            int layoutId = layoutAt(position);
            convertView = inflater.inflate(layoutId, parent, false);
            holder = createViewHolder(convertView, context, viewTypes.typeOf(layoutId), item.getData());
            holder.init();
            convertView.setTag(holder);
            holders.add(holder);
        } else {
            holder = (BaseItemViewHolder) convertView.getTag();
        }
        holder.setItem(item, position);
        return convertView;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public AdapterItem2 getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public AdapterItem2 getAdapterItem(int position) {
        return getItem(position);
    }

    public AdapterItem2 getItemWrapper(int position) {
        return getItem(position);
    }

    public AdapterItem2 getWrappedItem(int position) {
        return getItem(position);
    }

    public AdapterItem2 getWrapper(int position) {
        return getItem(position);
    }

    public AdapterItem2 getItemAt(int position) {
        return getItem(position);
    }

    public AdapterItem2 getSeriesItem(int position) {
        return getItem(position);
    }

    public ArrayList<AdapterItem2> getItems() {
        return items;
    }

    public ArrayList<AdapterItem2> getAdapterItems() {
        return items;
    }

    /**
     * The data of every row, in order.
     */
    @SuppressWarnings("unchecked")
    public <D> ArrayList<D> getDataList() {
        ArrayList<D> list = new ArrayList<D>();
        for (AdapterItem2 item : items) {
            list.add((D) item.getData());
        }
        return list;
    }

    public <T> AdapterItem2<T> addItem(T data, Object state) {
        return addItem(data, state, null);
    }

    public <T> AdapterItem2<T> addItem(T data, Object state, ItemClickListener listener) {
        return addItem(items.size(), data, state, listener);
    }

    public <T> AdapterItem2<T> addItem(int index, T data, Object state) {
        return addItem(index, data, state, null);
    }

    public <T> AdapterItem2<T> addItem(int index, T data, Object state, ItemClickListener listener) {
        AdapterItem2<T> item = new AdapterItem2<T>(data, state, listener);
        items.add(index, item);
        return item;
    }

    public AdapterItem2 addItem(AdapterItem2 item) {
        items.add(item);
        return item;
    }

    public <T> AdapterItem2<T> appendItem(T data, Object state) {
        return addItem(data, state);
    }

    public <T> AdapterItem2<T> addImportItem(T data, Object state) {
        return addItem(data, state);
    }

    public <T> AdapterItem2<T> addSeries(T data, Object state) {
        return addItem(data, state);
    }

    public AdapterItem2 removeItem(int position) {
        return items.remove(position);
    }

    public void clearItems() {
        items.clear();
    }

    public void clear() {
        clearItems();
    }

    public void clearSeries() {
        clearItems();
    }

    public void removeAllItems() {
        clearItems();
    }

    public Context getContext() {
        return context;
    }

    /**
     * Destroys every holder made so far, drops the rows and lets the subclass free what it holds.
     */
    public void destroy() {
        for (BaseItemViewHolder holder : holders) {
            holder.destroyHolder();
        }
        holders.clear();
        items.clear();
        onDestroy();
    }

    public void release() {
        destroy();
    }

    protected void onDestroy() {
        onDestory();
    }

    protected void onDestory() {
    }
}
