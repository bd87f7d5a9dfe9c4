/*
 * Shows BookItem entries with the item_book_end_list layout, building a BookEverybodyLookHolder
 * for every row regardless of position or item, since BookItem is the only registered class.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;


import com.pelverix.R;
import com.pelverix.holder.BookEverybodyLookHolder;
import com.pelverix.model.bookdetail.BookItem;
import com.pelverix.holder.BaseItemViewHolder;

public class BookEndListAdapter extends ItemBaseAdapter {

    public BookEndListAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onDestory() {

    }

    @Override
    protected void onInitViewType() {
        this.addViewType(BookItem.class, R.layout.item_book_end_list);
    }

    @Override
    protected BaseItemViewHolder onCreateViewHolder(View view, Context context, int position, Object item) {
        return new BookEverybodyLookHolder(view, context);
    }

}
