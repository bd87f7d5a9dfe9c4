/*
 * Lists BookGroup entries in item_group_list rows, each bound by a BookGroupHolder with no per-row
 * state (Void).
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.BookGroupHolder;
import com.pelverix.model.BookGroup;

public class BookGroupListAdapter extends MyBaseAdapter<BookGroup,Void> {
    public BookGroupListAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        addViewType(BookGroup.class,R.layout.item_group_list);
    }

    @Override
    protected BaseViewHolder<BookGroup, Void> onCreateViewHolder(View convertView, Context context) {
        // A fresh holder needs only the view and context; no adapter state is shared with it.
        return new BookGroupHolder(convertView,context);
    }

    @Override
    protected void onDestory() {

    }
}
