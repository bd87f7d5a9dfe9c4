/*
 * Shows SmallCategory entries with the item_fg_book_lib_classify_grid layout, building a
 * SmallCategoryHolder for each row without looking at position or item, since that is the only
 * registered class.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;


import com.pelverix.R;
import com.pelverix.holder.SmallCategoryHolder;
import com.pelverix.model.SmallCategory;
import com.pelverix.holder.BaseItemViewHolder;

public class SmallCategoryGridAdapter extends ItemBaseAdapter {
    public SmallCategoryGridAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onDestory() {

    }

    @Override
    protected void onInitViewType() {
        this.addViewType(SmallCategory.class, R.layout.item_fg_book_lib_classify_grid);
    }

    @Override
    protected BaseItemViewHolder onCreateViewHolder(View view, Context context, int position, Object item) {
        return new SmallCategoryHolder(view,context);
    }


}
