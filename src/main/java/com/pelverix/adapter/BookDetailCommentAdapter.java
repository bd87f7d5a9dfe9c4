/*
 * Lists BookCommentItem comments in item_book_detail_comment_list rows, each bound by a
 * CommentViewHolder switched to full-content mode.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.pelverix.R;
import com.pelverix.holder.CommentViewHolder;
import com.pelverix.model.BookCommentItem;
import com.pelverix.holder.BaseItemViewHolder;

public class BookDetailCommentAdapter extends ItemBaseAdapter {
    public BookDetailCommentAdapter(Context context) {
        super(context);
    }

    @Override
    protected void registerViewTypes() {
        addViewType(BookCommentItem.class,R.layout.item_book_detail_comment_list);
    }

    @Override
    protected BaseItemViewHolder createViewHolder(View view, Context context, int viewType, Object model) {
       CommentViewHolder commentViewHolder=new CommentViewHolder(view,context);
        // Every holder of this adapter gets full-content mode at creation; BookPostAdapter builds
        // the same holder class without this call.
        commentViewHolder.setFullContent(true);
        return commentViewHolder;
    }

    @Override
    protected void onDestroy() {

    }
}
