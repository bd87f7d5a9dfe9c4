/*
 * Shows DataLineImportItem entries with the item_data_line layout, creating a DataLineImportHolder
 * for every row without looking at position or item, since that is the only registered class.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;


import com.pelverix.R;
import com.pelverix.holder.DataLineImportHolder;
import com.pelverix.model.DataLineImportItem;
import com.pelverix.holder.BaseItemViewHolder;

public class DataLineImportAdapter extends ItemBaseAdapter {
    public DataLineImportAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onDestory() {

    }

    @Override
    protected void onInitViewType() {
        this.addViewType(DataLineImportItem.class, R.layout.item_data_line);
    }

    @Override
    protected BaseItemViewHolder onCreateViewHolder(View view, Context context, int position, Object item) {
        return new DataLineImportHolder(view, context);
    }

}
