/*
 * Lists Book entries in item_book_hot_style_01_layout rows, each bound by a HotBookStyle01Holder
 * with no per-row state.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.HotBookStyle01Holder;
import com.pelverix.model.Book;

public class HotBookStyle01Adapter extends MyBaseAdapter<Book,Void>
{
    public HotBookStyle01Adapter(Context context)
    {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        addViewType(Book.class,R.layout.item_book_hot_style_01_layout);
    }

    @Override
    protected BaseViewHolder<Book, Void> onCreateViewHolder(View convertView, Context context) {
        // One view type is registered, so every row gets this holder; HotBookStyle1Adapter differs
        // in layout and in using BookListItemHolder.
        return new HotBookStyle01Holder(convertView,context);
    }

    @Override
    protected void onDestory() {

    }
}
