/*
 * ItemBaseAdapter for BookItem rows. Every row uses the single item_book_list layout and is bound
 * by a BookListViewHolder2.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.pelverix.R;
import com.pelverix.holder.BookListViewHolder2;
import com.pelverix.model.bookdetail.BookItem;
import com.pelverix.holder.BaseItemViewHolder;

public class BookListAdapter extends ItemBaseAdapter {
    public BookListAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        addViewType(BookItem.class, R.layout.item_book_list);
    }

    /**
     * itemType and item are ignored, since this adapter registers only one type and one layout.
     */
    @Override
    protected BaseItemViewHolder createViewHolder(View root, Context context, int itemType, Object item) {
        return new BookListViewHolder2(root,context);
    }

    @Override
    protected void onDestory() {
    }
}
