package com.core.sdk.ui.adapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 可展开列表(BaseExpandAdapter)中一组的数据，持有该组的子项
 */
public class BaseExpandGroupData<C, CS> {

    private final List<AdapterItem<C, CS>> children = new ArrayList<AdapterItem<C, CS>>();

    public AdapterItem<C, CS> addItemChild(C data, CS state) {
        AdapterItem<C, CS> item = new AdapterItem<C, CS>(data, state);
        children.add(item);
        return item;
    }

    public AdapterItem<C, CS> addItemChild(C data, CS state, OnAdapterItemStateChangeListener<C, CS> listener) {
        AdapterItem<C, CS> item = addItemChild(data, state);
        item.setOnAdapterItemStateChangeListener(listener);
        return item;
    }

    public int getChildCount() {
        return children.size();
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 to getChildCount() - 1.
     */
    public AdapterItem<C, CS> getChild(int position) {
        return children.get(position);
    }

    /**
     * Returns the live list, not a copy. Changing it changes what getChildrenCount and getChild
     * report to the adapter.
     */
    public List<AdapterItem<C, CS>> getChildren() {
        return children;
    }
}
