/*
 * Binds Category items to the item_category_list layout through CategoryHolder, with ItemState as
 * the per-row state type of MyBaseAdapter; the holder factory receives no position or item, so one
 * holder class serves every row.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.CategoryHolder;
import com.pelverix.holder.ItemState;
import com.pelverix.model.Category;

public class CategoryListAdapter extends MyBaseAdapter<Category, ItemState> {
    public CategoryListAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onDestory() {

    }

    @Override
    protected void onInitViewType() {
        this.addViewType(Category.class, R.layout.item_category_list);
    }

    @Override
    protected BaseViewHolder<Category, ItemState> onCreateViewHolder(View view, Context context) {
        return new CategoryHolder(view, context);
    }


}
