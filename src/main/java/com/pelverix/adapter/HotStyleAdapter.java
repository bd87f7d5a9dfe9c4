/*
 * Shows Book entries in one row layout through a HotBookStyle2Holder, with no per-item state
 * (Void). HotBookAdapter shares this layout but takes BookItem data.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.HotBookStyle2Holder;
import com.pelverix.model.Book;

public class HotStyleAdapter extends MyBaseAdapter<Book, Void> {

    public HotStyleAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        addViewType(Book.class, R.layout.item_book_hot_style_2_layout_2);
    }

    @Override
    protected BaseViewHolder<Book, Void> onCreateViewHolder(View view, Context ctx) {
        return new HotBookStyle2Holder(view, ctx);
    }


    @Override
    protected void onDestory() {

    }
}
