/*
 * Lists BookItem rows in one layout, item_book_list, and builds a BookListViewHolder2 for every
 * row with category display switched on before the holder is returned.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.pelverix.R;
import com.pelverix.holder.BookListViewHolder2;
import com.pelverix.model.bookdetail.BookItem;
import com.pelverix.holder.BaseItemViewHolder;

public class BookListAdapter2 extends ItemBaseAdapter {
    public BookListAdapter2(Context context) {
        super(context);
    }

    @Override
    protected void initViewTypes() {
        addBind(BookItem.class,R.layout.item_book_list);
    }

    @Override
    protected void onDestroy() {

    }

    @Override
    protected BaseItemViewHolder createViewHolder(View convertView, Context context, int viewType, Object data) {
        BookListViewHolder2 holder=new BookListViewHolder2(convertView,context);
        // Set on every holder this adapter creates, so every row in this list shows its category.
        holder.setShowCategory(true);
        return  holder;
    }

}
