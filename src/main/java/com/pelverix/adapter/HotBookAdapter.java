/*
 * Shows BookItem entries in one row layout through a BookHotStyle2ViewHolder, with no per-item
 * state (Void). HotStyleAdapter uses the same layout but for Book entries and a different holder.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.BookHotStyle2ViewHolder;
import com.pelverix.model.bookdetail.BookItem;

public class HotBookAdapter extends MyBaseAdapter<BookItem, Void> {

    public HotBookAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        addViewType(BookItem.class, R.layout.item_book_hot_style_2_layout_2);
    }

    @Override
    protected BaseViewHolder<BookItem, Void> onCreateViewHolder(View view, Context ctx) {
        return new BookHotStyle2ViewHolder(view, ctx);
    }

    @Override
    protected void onDestory() {

    }
}
