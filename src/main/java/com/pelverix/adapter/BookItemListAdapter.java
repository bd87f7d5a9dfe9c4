/*
 * Shows BookItem entries with the item_book_list layout. onCreateViewHolder forwards to
 * createBookItemHolder, so a subclass can override that one method to return a different
 * BookItemViewHolder without touching type registration.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;


import com.pelverix.R;
import com.pelverix.holder.BookItemViewHolder;
import com.pelverix.model.bookdetail.BookItem;
import com.pelverix.holder.AbstractBookItemHolder;

public class BookItemListAdapter extends AbstractHolderAdapter {
    public BookItemListAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onDestory() {

    }

    @Override
    protected void onInitViewType() {
        this.addViewType(BookItem.class, R.layout.item_book_list);
    }

    @Override
    protected AbstractBookItemHolder onCreateViewHolder(View view, Context context, int viewType) {
        return createBookItemHolder(view, context, viewType);
    }

    /**
     * Builds the holder with getContext() rather than the context argument, and the viewType is
     * not used.
     */
    protected BookItemViewHolder createBookItemHolder(View view, Context context, int viewType) {
        return new BookItemViewHolder(view, getContext());
    }

}
