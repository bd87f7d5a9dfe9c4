/*
 * List adapter for StringItem rows using the item_book_search_new layout, each bound by a
 * SearchNewViewHolder.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.SearchNewViewHolder;
import com.pelverix.model.StringItem;

public class BookSearchNewAdapter extends MyBaseAdapter<StringItem, Void> {

    public BookSearchNewAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        addViewType(StringItem.class, R.layout.item_book_search_new);
    }

    /**
     * A SearchNewViewHolder is returned for any view, which fits the single type registered in
     * onInitViewType.
     */
    @Override
    protected BaseViewHolder<StringItem, Void> onCreateViewHolder(View view, Context context) {
        return new SearchNewViewHolder(view, context);
    }

    @Override
    protected void onDestory() {

    }
}
