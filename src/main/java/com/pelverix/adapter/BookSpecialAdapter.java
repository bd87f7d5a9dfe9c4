/*
 * Shows Special and BookRelatedSeries rows in the same layout, item_book_special_list_new, and
 * builds every row holder through createHolder, which hands the work to createSpecialHolder.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.pelverix.R;
import com.pelverix.holder.BookSpecialNewHolder;
import com.pelverix.model.Special;
import com.pelverix.model.bookdetail.BookRelatedSeries;
import com.pelverix.holder.AbstractBookItemHolder;

public class BookSpecialAdapter extends AbstractHolderAdapter {


    @Override
    protected AbstractBookItemHolder createHolder(View convertView, Context context, int viewType) {
        return createSpecialHolder(convertView,context,viewType);
    }

    public BookSpecialAdapter(Context context) {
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

    /**
     * Protected hook that createHolder delegates to, so a subclass can override it to return its
     * own kind of BookSpecialNewHolder. This version ignores viewType.
     */
    protected BookSpecialNewHolder createSpecialHolder(View convertView, Context context, int viewType){
        return new BookSpecialNewHolder(convertView, context);
    }

}
