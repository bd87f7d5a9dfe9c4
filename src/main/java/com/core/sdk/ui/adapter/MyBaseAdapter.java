package com.core.sdk.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.core.sdk.ui.holder.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView/GridView的适配器基类。
 * <p>
 * 子类在onInitViewType中用addViewType登记每种数据类型的行布局，在onCreateViewHolder中为行View创建ViewHolder。
 * 行的视图类型：列表项指定了itemType时用它，否则为数据类型的登记顺序(数据是登记类型的子类时亦可)。
 */
public abstract class MyBaseAdapter<T extends AdapterEntity, STATE> extends BaseAdapter {

    protected final Context context;

    protected final LayoutInflater inflater;

    private final ArrayList<AdapterItem<T, STATE>> items = new ArrayList<AdapterItem<T, STATE>>();

    private final List<Class<?>> viewTypeClasses = new ArrayList<Class<?>>();

    private final List<Integer> viewTypeLayouts = new ArrayList<Integer>();

    private final List<BaseViewHolder<T, STATE>> holders = new ArrayList<BaseViewHolder<T, STATE>>();

    /**
     * onInitViewType runs inside this constructor, before the subclass's own field initializers.
     */
    public MyBaseAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        onInitViewType();
    }

    /**
     * 登记视图类型：用addViewType(数据类型, 行布局)
     */
    protected abstract void onInitViewType();

    /**
     * 为新建的行View创建ViewHolder
     */
    protected abstract BaseViewHolder<T, STATE> onCreateViewHolder(View view, Context context);

    /**
     * 适配器销毁时调用
     */
    protected abstract void onDestory();

    /**
     * The order of calls fixes the view type numbers. Registering A then B gives A rows type 0 and
     * B rows type 1. Both lists always grow together.
     */
    protected final void addViewType(Class<?> dataClass, int layoutId) {
        viewTypeClasses.add(dataClass);
        viewTypeLayouts.add(layoutId);
    }

    public AdapterItem<T, STATE> addItem(T data, STATE state) {
        return addItem(-1, data, state);
    }

    public AdapterItem<T, STATE> addItem(T data, STATE state, OnAdapterItemStateChangeListener<T, STATE> listener) {
        AdapterItem<T, STATE> item = addItem(-1, data, state);
        item.setOnAdapterItemStateChangeListener(listener);
        return item;
    }

    /**
     * @param index 插入位置，小于0时加在末尾
     */
    public AdapterItem<T, STATE> addItem(int index, T data, STATE state) {
        AdapterItem<T, STATE> item = new AdapterItem<T, STATE>(data, state);
        // A non-negative index must be between 0 and size; a larger one throws
        // IndexOutOfBoundsException.
        items.add(index < 0 ? items.size() : index, item);
        return item;
    }

    /**
     * 加入一个已有的列表项(如先前移除的项)
     */
    public void addItem(AdapterItem<T, STATE> item) {
        // The item is not checked for presence, so adding the same item twice shows it in two
        // rows.
        if (item != null) {
            items.add(item);
        }
    }

    /**
     * 成对加入数据与状态；states为null或较短时缺少的状态为null
     */
    public void addItems(List<T> datas, List<STATE> states) {
        if (datas == null) {
            return;
        }
        for (int i = 0; i < datas.size(); i++) {
            // With 3 datas and 1 state, the items at 1 and 2 get a null state.
            STATE state = (states != null && i < states.size()) ? states.get(i) : null;
            addItem(datas.get(i), state);
        }
    }

    public AdapterItem<T, STATE> delItem(int position) {
        return items.remove(position);
    }

    public void delItem(AdapterItem item) {
        // Removes only the first entry equal to item; nothing happens if it is absent.
        items.remove(item);
    }

    public void clearItems() {
        items.clear();
    }

    public ArrayList<AdapterItem<T, STATE>> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public AdapterItem<T, STATE> getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // The list requires at least one view type, even when nothing has been registered.
        return Math.max(1, viewTypeClasses.size());
    }

    @Override
    public int getItemViewType(int position) {
        AdapterItem<T, STATE> item = items.get(position);
        // An explicit itemType wins over the data class. It must be below getViewTypeCount and
        // have a registered layout.
        if (item.getItemType() >= 0) {
            return item.getItemType();
        }
        Object data = item.getData();
        if (data == null) {
            return 0;
        }
        // An exact class match comes first. After that, the first registered supertype is used.
        // Null data, or data matching nothing, falls back to type 0.
        int idx = viewTypeClasses.indexOf(data.getClass());
        if (idx < 0) {
            for (int i = 0; i < viewTypeClasses.size(); i++) {
                if (viewTypeClasses.get(i).isInstance(data)) {
                    return i;
                }
            }
            return 0;
        }
        return idx;
    }

    /**
     * 该位置的行布局
     */
    protected Integer getResourceIdByItemViewType(int position) {
        int type = getItemViewType(position);
        // For example, no addViewType call gives type 0 but no layout, so the first row throws.
        if (type < 0 || type >= viewTypeLayouts.size()) {
            throw new IllegalStateException("no layout registered for view type " + type + " of " + getClass().getName());
        }
        return viewTypeLayouts.get(type);
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseViewHolder<T, STATE> holder = null;
        // The list passes only a convertView of the same view type, so the reused row already has
        // this position's layout.
        if (convertView != null && convertView.getTag() instanceof BaseViewHolder) {
            holder = (BaseViewHolder<T, STATE>) convertView.getTag();
        } else {
            convertView = inflater.inflate(getResourceIdByItemViewType(position), parent, false);
            holder = onCreateViewHolder(convertView, context);
            holder.initViews();
            convertView.setTag(holder);
            // Kept for destory; this list grows with each inflated row.
            holders.add(holder);
        }
        holder.setPosIndex(position);
        holder.setItem(getItem(position));
        return convertView;
    }

    /**
     * 销毁：释放所有ViewHolder，清空数据
     */
    public void destory() {
        for (BaseViewHolder<T, STATE> holder : holders) {
            try {
                holder.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        holders.clear();
        items.clear();
        // onDestory runs last, after the holders are released and the items are cleared.
        onDestory();
    }
}
