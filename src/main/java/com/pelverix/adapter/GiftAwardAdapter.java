/*
 * Shows GiftItem entries in item_br_award_layout cells through GridAdapter, typed to
 * AbstractBookItemHolder so GiftViewHolder is returned as that base type.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.pelverix.R;
import com.pelverix.holder.GiftViewHolder;
import com.pelverix.model.GiftItem;
import com.pelverix.holder.AbstractBookItemHolder;

public class GiftAwardAdapter extends GridAdapter<AbstractBookItemHolder> {

    public GiftAwardAdapter(Context context) {
        super(context);
    }

    @Override
    protected void registerViewTypes() {
        addViewType(GiftItem.class, R.layout.item_br_award_layout);
    }


    @Override
    protected AbstractBookItemHolder createViewHolder(View view, Context context, int viewType) {
        // GridAdapter's createViewHolder takes no model argument, so any choice could rest only on
        // viewType; with one type registered it is fixed.
        return new GiftViewHolder(view, context);
    }

    @Override
    protected void onDestroy() {

    }
}
