/*
 * Single-type MyBaseAdapter showing SmallCategory entries in the item_pr_custom_grid layout. Rows
 * are bound by CustomCategoryViewHolder, whose second type parameter is CategoryState.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.CategoryState;
import com.pelverix.holder.CustomCategoryViewHolder;
import com.pelverix.model.SmallCategory;

public class SmallCategoryAdapter extends MyBaseAdapter<SmallCategory,CategoryState> {
    public SmallCategoryAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        addViewType(SmallCategory.class,R.layout.item_pr_custom_grid);
    }

    /**
     * CategoryState is the per-row state type the holder shares with this adapter's second type
     * parameter.
     */
    @Override
    protected BaseViewHolder<SmallCategory, CategoryState> onCreateViewHolder(View root, Context context) {
        return new CustomCategoryViewHolder(root,context);
    }

    @Override
    protected void onDestory() {

    }
}
