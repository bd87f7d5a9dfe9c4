/*
 * Lists Book entries in item_book_hot_list cells, each bound by a BookCoverGridHolder given the
 * column count; it differs from HotBookListAdapter only in model type and holder class.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.BookCoverGridHolder;
import com.pelverix.model.Book;

public class HotBookListWithColumnsAdapter extends MyBaseAdapter<Book,Void>
{
    /**
     * The default of 3 is always overwritten by the constructor argument.
     */
    private int columnCount=3;
    public HotBookListWithColumnsAdapter(Context context,int columnCount)
    {
        super(context);
        this.columnCount=columnCount;
    }

    @Override
    protected void onInitViewType() {
        addViewType(Book.class,R.layout.item_book_hot_list);
    }

    @Override
    protected BaseViewHolder<Book, Void> onCreateViewHolder(View convertView, Context context) {
        // All holders share the columnCount fixed at construction.
        return new BookCoverGridHolder(convertView,context,columnCount);
    }

    @Override
    protected void onDestory() {

    }
}
