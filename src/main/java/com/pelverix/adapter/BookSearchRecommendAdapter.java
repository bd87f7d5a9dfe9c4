/*
 * Shows recommended BookItem entries in item_book_search_recommend_grid cells, each bound by a
 * BookSearchRecommendHolder.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.pelverix.R;
import com.pelverix.holder.BookSearchRecommendHolder;
import com.pelverix.model.bookdetail.BookItem;
import com.pelverix.holder.BaseItemViewHolder;

public class BookSearchRecommendAdapter extends ItemBaseAdapter {
    public BookSearchRecommendAdapter(Context context) {
        super(context);
    }

    @Override
    protected void registerViewTypes() {
        addViewType(BookItem.class, R.layout.item_book_search_recommend_grid);
    }

    @Override
    protected BaseItemViewHolder createViewHolder(View view, Context context, int viewType, Object model) {
        // Only BookItem is registered, so the holder is created without looking at viewType or
        // model.
        return new BookSearchRecommendHolder(view,context);
    }

    @Override
    protected void onDestroy() {

    }
}
