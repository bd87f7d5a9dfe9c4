package com.pelverix.divider;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.core.sdk.ui.adapter.AdapterItem;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Adapter over a list of AdapterItem (data + state) whose rows are chosen by the data class.
 * <p>
 * initViewTypes registers (data class, layout) pairs with addBind/addViewType; the registration index is the
 * view type. A class registered with several layouts picks one per item through getLayoutForData. Holders are
 * made by createViewHolder/onCreateItemHolder from the inflated layout.
 */
public abstract class BaseRecyclerAdapter<H extends BaseItemHolder> extends RecyclerView.Adapter<H> {

    private final Context context;

    private final LayoutInflater inflater;

    private final List<Class<?>> bindClasses = new ArrayList<Class<?>>();

    private final List<Integer> bindLayouts = new ArrayList<Integer>();

    private final ArrayList<AdapterItem> items = new ArrayList<AdapterItem>();

    /**
     * Holders made so far, destroyed with the adapter.
     */
    private final List<H> holders = new ArrayList<H>();

    public BaseRecyclerAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // Called from the constructor, before subclass fields are initialised, so initViewTypes
        // must not rely on them.
        initViewTypes();
    }

    /**
     * Registers the data classes and their layouts with addBind/addViewType.
     */
    protected abstract void initViewTypes();

    protected abstract void onDestroy();

    protected void addBind(Class<?> dataClass, int layoutId) {
        bindClasses.add(dataClass);
        bindLayouts.add(layoutId);
    }

    protected void addViewType(Class<?> dataClass, int layoutId) {
        addBind(dataClass, layoutId);
    }

    /**
     * @return the layout of a view type (registration index)
     */
    protected int getLayoutId(int viewType) {
        // The view type is the registration index into bindLayouts.
        return bindLayouts.get(viewType);
    }

    /**
     * Picks the layout for an item among the layouts registered for its class.
     */
    protected int getLayoutForData(Object data, Set<Integer> layoutIds) {
        return getLayoutIdByData(data, layoutIds);
    }

    protected int getLayoutIdByData(Object data, Set<Integer> layoutIds) {
        // By default the first registered layout for the class; -1 when the class has none.
        return layoutIds.isEmpty() ? -1 : layoutIds.iterator().next();
    }

    protected H createViewHolder(View view, Context context, int viewType) {
        return onCreateItemHolder(view, context, viewType);
    }

    protected H onCreateItemHolder(View view, Context context, int viewType) {
        return null;
    }

    protected void onBindItemHolder(H holder, int position) {
    }

    @Override
    public int getItemViewType(int position) {
        Object data = items.get(position).getData();
        // Keeps registration order and drops a layout registered twice for matching classes.
        Set<Integer> layoutIds = new LinkedHashSet<Integer>();
        for (int i = 0; i < bindClasses.size(); i++) {
            if (bindClasses.get(i).isInstance(data)) {
                layoutIds.add(bindLayouts.get(i));
            }
        }
        int layoutId = getLayoutForData(data, layoutIds);
        int fallback = -1;
        // Prefers a registration of the chosen layout whose class matches the data; otherwise the
        // first registration of that layout.
        for (int i = 0; i < bindClasses.size(); i++) {
            if (bindLayouts.get(i) == layoutId) {
                if (bindClasses.get(i).isInstance(data)) {
                    return i;
                }
                if (fallback < 0) {
                    fallback = i;
                }
            }
        }
        if (fallback < 0) {
            // Neither the data class nor the chosen layout was registered.
            throw new IllegalStateException("no layout registered for " + data);
        }
        return fallback;
    }

    @Override
    public H onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(getLayoutId(viewType), parent, false);
        // createViewHolder must return a holder; initViews is called on it right away.
        H holder = createViewHolder(view, context, viewType);
        holder.initViews(view);
        // Kept so release can destroy every holder made.
        holders.add(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(H holder, int position) {
        // The holder gets its item before the subclass hook runs.
        holder.setItem(items.get(position));
        onBindItemHolder(holder, position);
    }

    @Override
    public void onViewRecycled(H holder) {
        holder.onViewRecycled();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public AdapterItem getItem(int position) {
        return items.get(position);
    }

    /**
     * A copy of the item list; the items themselves are shared.
     */
    public ArrayList<AdapterItem> getItems() {
        return new ArrayList<AdapterItem>(items);
    }

    @SuppressWarnings("unchecked")
    public AdapterItem addItem(Object data, Object state) {
        // The item list changes without notifying the RecyclerView; the caller has to send the
        // notify calls.
        AdapterItem item = new AdapterItem(data, state);
        items.add(item);
        return item;
    }

    @SuppressWarnings("unchecked")
    public AdapterItem addItem(int position, Object data, Object state) {
        AdapterItem item = new AdapterItem(data, state);
        items.add(position, item);
        return item;
    }

    public AdapterItem insertItem(int position, Object data, Object state) {
        return addItem(position, data, state);
    }

    public AdapterItem removeItem(int position) {
        return items.remove(position);
    }

    public void clearItems() {
        items.clear();
    }

    /**
     * Destroys the holders and the items; the adapter is not used afterwards.
     */
    public void release() {
        for (H holder : holders) {
            if (holder != null) {
                holder.onDestroy();
            }
        }
        holders.clear();
        items.clear();
        // The subclass is destroyed last, after its holders and items.
        onDestroy();
    }

    public void destroy() {
        release();
    }
}
