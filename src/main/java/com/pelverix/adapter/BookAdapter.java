/*
 * Single-type MyBaseAdapter showing Book entries. Rows are inflated from item_pr_list and bound by
 * a BookListViewHolder3, with no extra per-row state (Void).
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.BookListViewHolder3;
import com.pelverix.model.Book;

public class BookAdapter extends MyBaseAdapter<Book,Void> {
    public BookAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        addViewType(Book.class,R.layout.item_pr_list);
    }

    @Override
    protected BaseViewHolder<Book, Void> onCreateViewHolder(View root, Context context) {
        return new BookListViewHolder3(root,context);
    }

    /**
     * Nothing to release; the adapter declares no fields.
     */
    @Override
    protected void onDestory() {

    }
}
