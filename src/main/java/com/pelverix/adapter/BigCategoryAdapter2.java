/*
 * Lists BookStackCategories entries in item_fg_book_library_big_classify_list rows, giving each
 * row a StackCategoryHolder whose per-row state type is ToggleState.
 */
package com.pelverix.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.StackCategoryHolder;
import com.pelverix.holder.ToggleState;
import com.pelverix.model.BookStackCategories;

public class BigCategoryAdapter2 extends MyBaseAdapter<BookStackCategories,ToggleState> {
    /**
     * Takes an Activity rather than a plain Context, but only passes it up to the base
     * constructor.
     */
    public BigCategoryAdapter2(Activity activity) {
        super(activity);
    }

    @Override
    protected void onInitViewType() {
        addViewType(BookStackCategories.class, R.layout.item_fg_book_library_big_classify_list);
    }

    @Override
    protected BaseViewHolder<BookStackCategories, ToggleState> onCreateViewHolder(View convertView, Context context) {
        // One holder class serves every row because only one view type is registered.
        return new StackCategoryHolder(convertView,context);
    }

    @Override
    protected void onDestory() {

    }
}
