/*
 * Expandable-list adapter with BookCommentGroup groups and BookCommentItem children, where each
 * level has its own layout and holder. Group headers use item_book_comment_group through a
 * BookCommentGroupHolder, and children use item_my_replay_group_list through a
 * BookCommentViewHolder.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.BaseExpandAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.BookCommentGroupHolder;
import com.pelverix.holder.BookCommentViewHolder;
import com.pelverix.model.BookCommentGroup;
import com.pelverix.model.BookCommentItem;

public class BookCommentExpandAdapter extends BaseExpandAdapter<BookCommentGroup,Void,BookCommentItem,Void> {
    public BookCommentExpandAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitGroupViewType() {
        addGroupViewType(R.layout.item_book_comment_group);
    }

    @Override
    protected void onInitChildViewType() {
        addChildViewType(R.layout.item_my_replay_group_list);
    }

    @Override
    protected BaseViewHolder<BookCommentGroup, Void> onCreateGroupViewHolder(View view, Context context) {
        BookCommentGroupHolder bookCommentGroupHolder =new BookCommentGroupHolder(view, context);
        // Every group holder this adapter creates gets setCompact(true) before the base adapter
        // receives it, so no group header is built in the non-compact state.
        bookCommentGroupHolder.setCompact(true);
        return bookCommentGroupHolder;
    }

    @Override
    protected BaseViewHolder<BookCommentItem, Void> onCreateChildViewHolder(View view, Context context) {
        return new BookCommentViewHolder(view, context);
    }

    @Override
    protected void onDestory() {

    }
}
