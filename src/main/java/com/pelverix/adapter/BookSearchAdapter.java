/*
 * List adapter for StringItem rows drawn with the item_book_search layout, each bound by a new
 * SearchViewHolder; it registers one view type and keeps no state of its own.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.SearchViewHolder;
import com.pelverix.model.StringItem;

public class BookSearchAdapter extends MyBaseAdapter<StringItem, Void> {

    public BookSearchAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        addViewType(StringItem.class, R.layout.item_book_search);
    }

    @Override
    protected BaseViewHolder<StringItem, Void> onCreateViewHolder(View view, Context context) {
        return new SearchViewHolder(view, context);
    }

    /**
     * Empty because the adapter holds nothing of its own that needs releasing.
     */
    @Override
    protected void onDestory() {

    }
}
