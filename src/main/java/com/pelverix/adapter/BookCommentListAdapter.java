/*
 * Shows BookCommentItem entries with the item_book_comment_boutique_list layout;
 * onCreateViewHolder ignores position and item and builds a BookCommentViewHolder2 for every row,
 * which matches the single registered item class.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;


import com.pelverix.R;
import com.pelverix.holder.BookCommentViewHolder2;
import com.pelverix.model.BookCommentItem;
import com.pelverix.holder.BaseItemViewHolder;

public class BookCommentListAdapter extends ItemBaseAdapter {
    public BookCommentListAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onDestory() {

    }

    @Override
    protected void onInitViewType() {
        this.addViewType(BookCommentItem.class, R.layout.item_book_comment_boutique_list);
    }

    @Override
    protected BaseItemViewHolder onCreateViewHolder(View view, Context context, int position, Object item) {
        return new BookCommentViewHolder2(view, context);
    }


}
