/*
 * Shows book comments as an expandable list: each BookCommentGroup is drawn with
 * item_book_comment_group through a BookCommentGroupHolder, and each BookCommentItem under it with
 * item_book_club_my_comment_list through a MyCommentHolder. Void as both state types means the
 * holders carry no extra per-item state.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.BaseExpandAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.BookCommentGroupHolder;
import com.pelverix.holder.MyCommentHolder;
import com.pelverix.model.BookCommentGroup;
import com.pelverix.model.BookCommentItem;

public class BookCommentExpandAdapter2 extends BaseExpandAdapter<BookCommentGroup,Void,BookCommentItem,Void> {
    public BookCommentExpandAdapter2(Context context) {
        super(context);
    }

    @Override
    protected void onInitGroupViewType() {
        addGroupViewType(R.layout.item_book_comment_group);
    }

    @Override
    protected void onInitChildViewType() {
        addChildViewType(R.layout.item_book_club_my_comment_list);
    }

    @Override
    protected BaseViewHolder<BookCommentGroup, Void> onCreateGroupViewHolder(View convertView, Context context) {
        // Group holders get only the view and context; no adapter field is passed to them.
        return new BookCommentGroupHolder(convertView,context);
    }

    @Override
    protected BaseViewHolder<BookCommentItem, Void> onCreateChildViewHolder(View convertView, Context context) {
        return new MyCommentHolder(convertView,context);
    }

    @Override
    protected void onDestory() {

    }
}
