package com.pelverix.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelverix.holder.AbstractBookItemHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * RecyclerView adapter over AdapterItem2 cells. A subclass registers its layouts per data class in
 * its view-type hook (initViewTypes, onInitViewType, registerViewTypes, onInitViewTypes or
 * onRegisterLayouts), creates the holder of a view type in its holder hook (createViewHolder,
 * onCreateItemHolder, onCreateViewHolder, createHolder, onCreateGridHolder or onCreateHolder) and
 * may pick one of a class's layouts in a layout hook; each hook name chains to the next, so a
 * subclass overrides the name it uses. A view type is the index of its layout in registration
 * order; getLayoutId(viewType) gives the layout back.
 */
public abstract class GridAdapter<VH extends AbstractBookItemHolder> extends RecyclerView.Adapter<VH> {

    private final Context context;

    private final LayoutInflater inflater;

    private final ViewTypes viewTypes = new ViewTypes();

    private final ArrayList<AdapterItem2> items = new ArrayList<AdapterItem2>();

    private final List<AbstractBookItemHolder> holders = new ArrayList<AbstractBookItemHolder>();

    public GridAdapter(Context context) {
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
        onInitViewTypes();
    }

    protected void onInitViewTypes() {
        onRegisterLayouts();
    }

    protected void onRegisterLayouts() {
    }

    protected void addViewType(Class<?> dataClass, int layoutId) {
        viewTypes.add(dataClass, layoutId);
    }

    protected void addBind(Class<?> dataClass, int layoutId) {
        addViewType(dataClass, layoutId);
    }

    protected void addItemLayout(Class<?> dataClass, int layoutId) {
        addViewType(dataClass, layoutId);
    }

    protected void registerViewType(Class<?> dataClass, int layoutId) {
        addViewType(dataClass, layoutId);
    }

    protected AbstractBookItemHolder createViewHolder(View convertView, Context context, int viewType) {
        return onCreateItemHolder(convertView, context, viewType);
    }

    protected AbstractBookItemHolder onCreateItemHolder(View convertView, Context context, int viewType) {
        return onCreateViewHolder(convertView, context, viewType);
    }

    protected AbstractBookItemHolder onCreateViewHolder(View convertView, Context context, int viewType) {
        return createHolder(convertView, context, viewType);
    }

    protected AbstractBookItemHolder createHolder(View convertView, Context context, int viewType) {
        return onCreateGridHolder(convertView, context, viewType);
    }

    protected AbstractBookItemHolder onCreateGridHolder(View convertView, Context context, int viewType) {
        return onCreateHolder(convertView, context, viewType);
    }

    protected AbstractBookItemHolder onCreateHolder(View convertView, Context context, int viewType) {
        throw new IllegalStateException(getClass().getSimpleName() + " creates no holder");
    }

    protected int getItemLayoutRes(Object data, Set<Integer> layoutIds, int position) {
        return getItemLayout(data, layoutIds, position);
    }

    protected int getItemLayout(Object data, Set layoutIds, int position) {
        return resolveLayoutId(data, layoutIds, position);
    }

    /**
     * Without a choice of the subclass a class's first registered layout is used.
     */
    protected int resolveLayoutId(Object data, Set layoutIds, int position) {
        return (Integer) layoutIds.iterator().next();
    }

    /**
     * The layout of a view type.
     */
    protected int getLayoutId(int viewType) {
        return viewTypes.layoutOf(viewType);
    }

    /**
     * The layout of the cell at a position.
     */
    protected int getLayoutRes(int position) {
        Object data = items.get(position).getData();
        return getItemLayoutRes(data, viewTypes.layoutsOf(data), position);
    }

    /**
     * The view type of the cell at a position.
     */
    protected int getItemType(int position) {
        return viewTypes.typeOf(getLayoutRes(position));
    }

    @Override
    public int getItemViewType(int position) {
        return getItemType(position);
    }

    @Override
    @SuppressWarnings("unchecked")
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(getLayoutId(viewType), parent, false);
        AbstractBookItemHolder holder = createViewHolder(view, context, viewType);
        holder.init();
        holders.add(holder);
        return (VH) holder;
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        holder.setItem(items.get(position), position);
        onBindItemHolder(holder, position);
    }

    /**
     * Called after a holder got the item of a position.
     */
    protected void onBindItemHolder(VH holder, int position) {
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public AdapterItem2 getItem(int position) {
        return items.get(position);
    }

    public AdapterItem2 getAdapterItem(int position) {
        return getItem(position);
    }

    public AdapterItem2 getItemAt(int position) {
        return getItem(position);
    }

    public ArrayList<AdapterItem2> getItems() {
        return items;
    }

    public <T> AdapterItem2<T> addItem(T data, Object state) {
        return addItem(items.size(), data, state);
    }

    public <T> AdapterItem2<T> addItem(int index, T data, Object state) {
        AdapterItem2<T> item = new AdapterItem2<T>(data, state);
        items.add(index, item);
        return item;
    }

    public AdapterItem2 addItem(AdapterItem2 item) {
        items.add(item);
        return item;
    }

    public <T> AdapterItem2<T> addData(T data, Object state) {
        return addItem(data, state);
    }

    /**
     * Adds a cell for the data and state; the caller notifies the change.
     */
    public <T> AdapterItem2<T> bindItem(T data, Object state) {
        return addItem(data, state);
    }

    public AdapterItem2 removeItem(int position) {
        return items.remove(position);
    }

    public void clearItems() {
        items.clear();
    }

    public void clearData() {
        clearItems();
    }

    public Context getContext() {
        return context;
    }

    /**
     * Destroys every holder made so far, drops the cells and lets the subclass free what it holds.
     */
    public void destroy() {
        for (AbstractBookItemHolder holder : holders) {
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
        onRelease();
    }

    protected void onRelease() {
    }
}
