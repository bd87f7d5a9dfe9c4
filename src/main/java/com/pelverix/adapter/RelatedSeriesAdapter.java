/*
 * Lists Special and BookRelatedSeries rows in one shared layout, item_book_special_list_new. Every
 * row is wrapped in a SpecialNewItemHolder whichever of the two classes it holds, so that holder
 * has to bind either.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.pelverix.R;
import com.pelverix.holder.SpecialNewItemHolder;
import com.pelverix.model.Special;
import com.pelverix.model.bookdetail.BookRelatedSeries;
import com.pelverix.holder.BaseItemViewHolder;

public class RelatedSeriesAdapter extends ItemBaseAdapter{

    public RelatedSeriesAdapter(Context context){
        super(context);
    }

    @Override
    protected void initViewTypes() {
        addBind(Special.class,R.layout.item_book_special_list_new);
        addBind(BookRelatedSeries.class,R.layout.item_book_special_list_new);
    }

    @Override
    protected void onDestroy() {

    }

    @Override
    protected BaseItemViewHolder createViewHolder(View convertView, Context context, int viewType, Object data) {
        return new SpecialNewItemHolder(convertView, context);
    }
}
