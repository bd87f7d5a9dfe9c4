/*
 * Lists BigCategory entries in item_fg_book_library_classify_list rows, each bound by a
 * BigCategoryHolder2.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.pelverix.R;
import com.pelverix.holder.BigCategoryHolder2;
import com.pelverix.model.BigCategory;
import com.pelverix.holder.BaseItemViewHolder;

public class ClassifyCategoryAdapter extends ItemBaseAdapter {
    public ClassifyCategoryAdapter(Context context) {
        super(context);
    }

    @Override
    protected void registerViewTypes() {
        addViewType(BigCategory.class, R.layout.item_fg_book_library_classify_list);
    }

    @Override
    protected BaseItemViewHolder createViewHolder(View view, Context context, int viewType, Object model) {
        // viewType and model go unread since only BigCategory is registered, so every row gets the
        // same holder class.
        BigCategoryHolder2 bigCategoryHolder=new BigCategoryHolder2(view,context);
        return bigCategoryHolder;
    }

    @Override
    protected void onDestroy() {

    }
}
