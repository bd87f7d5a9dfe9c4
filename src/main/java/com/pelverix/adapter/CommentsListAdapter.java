/*
 * Shows Comments entries with the item_book_comments layout through CommentItemViewHolder; the
 * state type is Void, so rows carry no extra state, and every row gets the same holder class.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.CommentItemViewHolder;
import com.pelverix.model.Comments;

public class CommentsListAdapter extends MyBaseAdapter<Comments, Void> {
    public CommentsListAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onDestory() {

    }

    @Override
    protected void onInitViewType() {
        this.addViewType(Comments.class, R.layout.item_book_comments);
    }

    @Override
    protected BaseViewHolder<Comments, Void> onCreateViewHolder(View view, Context context) {
        return new CommentItemViewHolder(view, context);
    }

}
