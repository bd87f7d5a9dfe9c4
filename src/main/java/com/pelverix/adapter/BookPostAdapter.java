/*
 * Lists book posts and book comments together: BookPostItem and BookCommentItem are both paired
 * with item_bcc_frag_list, and every row, whatever its model, gets a CommentViewHolder.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.pelverix.R;
import com.pelverix.holder.CommentViewHolder;
import com.pelverix.model.BookCommentItem;
import com.pelverix.model.BookPostItem;
import com.pelverix.holder.BaseItemViewHolder;

public class BookPostAdapter extends ItemBaseAdapter {
    public BookPostAdapter(Context context) {
        super(context);
    }

    @Override
    protected void registerViewTypes() {
        addViewType(BookPostItem.class, R.layout.item_bcc_frag_list);
        addViewType(BookCommentItem.class, R.layout.item_bcc_frag_list);
    }

    @Override
    protected BaseItemViewHolder createViewHolder(View view, Context context, int viewType, Object model) {
        // Both registered types share one layout and one holder class, so viewType and model need
        // no check here.
        return new CommentViewHolder(view,context);
    }

    @Override
    protected void onDestroy() {

    }
}
