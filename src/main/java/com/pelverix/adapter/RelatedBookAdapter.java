/*
 * Lists Book entries in item_book_related rows, each bound by a BookRelatedViewHolder with no
 * per-row state (Void).
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.BookRelatedViewHolder;
import com.pelverix.model.Book;

public class RelatedBookAdapter extends MyBaseAdapter<Book, Void> {
    public RelatedBookAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        addViewType(Book.class, R.layout.item_book_related);
    }

    @Override
    protected BaseViewHolder<Book, Void> onCreateViewHolder(View convertView, Context context) {
        // Only Book is registered, so one holder class serves every row.
        return new BookRelatedViewHolder(convertView, context);
    }

    @Override
    protected void onDestory() {

    }
}
