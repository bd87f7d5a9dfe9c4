/*
 * Shows Grant and ExcetionalSeries rows in the shared layout item_special_book_granted_list2. It
 * builds a SpecialAppreciateHolder for every row whatever its class, so that holder has to bind
 * both data types.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.pelverix.R;
import com.pelverix.holder.SpecialAppreciateHolder;
import com.pelverix.model.ExcetionalSeries;
import com.pelverix.model.Grant;
import com.pelverix.holder.BaseItemViewHolder;

public class GrantedBookAdapter extends ItemBaseAdapter {
    public GrantedBookAdapter(Context context) {
        super(context);
    }

    @Override
    protected void initViewTypes() {
        addBind(Grant.class, R.layout.item_special_book_granted_list2);
        addBind(ExcetionalSeries.class, R.layout.item_special_book_granted_list2);
    }

    @Override
    protected void onDestroy() {

    }

    @Override
    protected BaseItemViewHolder createViewHolder(View convertView, Context context, int viewType, Object data) {
        return new SpecialAppreciateHolder(convertView, context);
    }
}
