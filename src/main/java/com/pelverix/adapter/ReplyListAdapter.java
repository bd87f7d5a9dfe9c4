/*
 * Shows reply rows of three model types, CommentReplyItem, BookPostReplyItem and
 * DiscussResult.ListEntity, all in the item_book_club_replies_list layout and the same
 * CommentReplyHolder. Two adapter flags are copied into each holder when it is created.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;


import com.pelverix.R;
import com.pelverix.holder.CommentReplyHolder;
import com.pelverix.model.BookPostReplyItem;
import com.pelverix.model.CommentReplyItem;
import com.pelverix.model.DiscussResult;
import com.pelverix.util.AppPreferences;
import com.pelverix.holder.BaseItemViewHolder;

public class ReplyListAdapter extends ItemBaseAdapter {

    private boolean guaHaoEnabled=false;
    private boolean showAuthor=false;

    /**
     * Affects only holders created after the call, because the flag is read solely in
     * onCreateViewHolder and is not pushed to existing holders.
     */
    public void setShowAuthor(boolean showAuthor){
         this.showAuthor=showAuthor;
    }

    public ReplyListAdapter(Context context) {
        super(context);
        // Read once from AppPreferences at construction and passed to each new holder's
        // setBookTitleOnly.
        this.guaHaoEnabled=AppPreferences.getUmengConfig().getOpenDiskGuaHao()==1;
    }

    @Override
    protected void onDestory() {

    }

    @Override
    protected void onInitViewType() {
        this.addViewType(CommentReplyItem.class, R.layout.item_book_club_replies_list);
        this.addViewType(BookPostReplyItem.class,R.layout.item_book_club_replies_list);
        this.addViewType(DiscussResult.ListEntity.class,R.layout.item_book_club_replies_list);
    }

    @Override
    protected BaseItemViewHolder onCreateViewHolder(View view, Context context, int position, Object item) {
        CommentReplyHolder h=new CommentReplyHolder(view,context);
        h.setBookTitleOnly(this.guaHaoEnabled);
        h.setCompactStyle(this.showAuthor);
        return h;
    }


}
