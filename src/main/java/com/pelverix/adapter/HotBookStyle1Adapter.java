/*
 * Lists Book entries in item_book_hot_style_1_layout rows bound by BookListItemHolder with
 * BooleanFlags state, the same holder class BookListAdapter4 uses.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.BooleanFlags;
import com.pelverix.holder.BookListItemHolder;
import com.pelverix.model.Book;

public class HotBookStyle1Adapter extends MyBaseAdapter<Book,BooleanFlags>
{
    public HotBookStyle1Adapter(Context context)
    {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        addViewType(Book.class,R.layout.item_book_hot_style_1_layout);
    }

    @Override
    protected BaseViewHolder<Book, BooleanFlags> onCreateViewHolder(View convertView, Context context) {
        // Unlike BookListAdapter4, no setShowCategory call is made on the new holder.
        return new BookListItemHolder(convertView,context);
    }

    @Override
    protected void onDestory() {

    }
}
