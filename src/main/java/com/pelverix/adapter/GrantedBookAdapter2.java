/*
 * Lists two model kinds, Grant and ExcetionalSeries, both in item_special_book_granted_list3 rows,
 * and binds every row with a SpecialAppreciateHolder whatever its model.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.pelverix.R;
import com.pelverix.holder.SpecialAppreciateHolder;
import com.pelverix.model.ExcetionalSeries;
import com.pelverix.model.Grant;
import com.pelverix.holder.BaseItemViewHolder;

public class GrantedBookAdapter2 extends ItemBaseAdapter {

    public GrantedBookAdapter2(Context context) {
        super(context);
    }


    @Override
    protected void registerViewTypes() {
        // Both classes are registered with the same layout, so their rows look alike and share the
        // one holder class built below.
        addViewType(Grant.class, R.layout.item_special_book_granted_list3);
        addViewType(ExcetionalSeries.class, R.layout.item_special_book_granted_list3);
    }

    @Override
    protected BaseItemViewHolder createViewHolder(View view, Context context, int viewType, Object model) {
        SpecialAppreciateHolder holder=new SpecialAppreciateHolder(view,context);
        return holder;
    }

    @Override
    protected void onDestroy() {

    }
}
