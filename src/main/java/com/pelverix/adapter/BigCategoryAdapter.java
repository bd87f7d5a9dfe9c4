/*
 * Single-type MyBaseAdapter listing BigCategory entries. Each row is inflated from
 * item_prc_classify_list and bound through a PersonalityCategoryViewHolder, with Void as the
 * holder's second type parameter.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.PersonalityCategoryViewHolder;
import com.pelverix.model.BigCategory;

public class BigCategoryAdapter extends MyBaseAdapter<BigCategory,Void> {
    public BigCategoryAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        addViewType(BigCategory.class,R.layout.item_prc_classify_list);
    }

    @Override
    protected BaseViewHolder<BigCategory, Void> onCreateViewHolder(View root, Context context) {
        return new PersonalityCategoryViewHolder(root,context);
    }

    /**
     * Empty because this adapter owns no resources beyond what MyBaseAdapter manages.
     */
    @Override
    protected void onDestory() {

    }
}
