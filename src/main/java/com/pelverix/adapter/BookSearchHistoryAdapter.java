/*
 * List adapter for StringItem rows using the item_book_search_history layout, each bound by a
 * fresh SearchHistoryViewHolder.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.SearchHistoryViewHolder;
import com.pelverix.model.StringItem;

public class BookSearchHistoryAdapter extends MyBaseAdapter<StringItem, Void> {

    public BookSearchHistoryAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        addViewType(StringItem.class, R.layout.item_book_search_history);
    }

    /**
     * With only one type registered in onInitViewType, no type check is made and a
     * SearchHistoryViewHolder is returned for any view.
     */
    @Override
    protected BaseViewHolder<StringItem, Void> onCreateViewHolder(View view, Context context) {
        return new SearchHistoryViewHolder(view, context);
    }

    @Override
    protected void onDestory() {

    }
}
