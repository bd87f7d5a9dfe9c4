/*
 * Lists BookItem entries in item_book_hot_list cells, each bound by a BookListHolder that is given
 * the adapter's column count.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.BookListHolder;
import com.pelverix.model.bookdetail.BookItem;

public class HotBookListAdapter extends MyBaseAdapter<BookItem,Void>
{
    /**
     * The default of 3 is always replaced by the constructor argument, so every holder gets the
     * caller's value.
     */
    private int columnCount=3;
    public HotBookListAdapter(Context context,int columnCount)
    {
        super(context);
        this.columnCount=columnCount;
    }

    @Override
    protected void onInitViewType() {
        addViewType(BookItem.class,R.layout.item_book_hot_list);
    }

    @Override
    protected BaseViewHolder<BookItem, Void> onCreateViewHolder(View convertView, Context context) {
        // Every holder receives the same columnCount, fixed when the adapter was built.
        return new BookListHolder(convertView,context,columnCount);
    }

    @Override
    protected void onDestory() {

    }
}
