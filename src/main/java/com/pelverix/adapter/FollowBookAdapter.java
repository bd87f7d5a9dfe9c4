package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.pelverix.R;
import com.pelverix.holder.BaseItemViewHolder;
import com.pelverix.holder.SpecialSearchSuggestionHolder;
import com.pelverix.model.BookClub;

/**
 * Followed books (BookClub rows) of the comment square, drawn like the follow list's book rows.
 */
public class FollowBookAdapter extends ItemBaseAdapter {
    public FollowBookAdapter(Context context) {
        super(context);
    }

    @Override
    protected void initViewTypes() {
        addBind(BookClub.class, R.layout.item_special_lenovo_book_item);
    }

    @Override
    protected BaseItemViewHolder createViewHolder(View convertView, Context context, int viewType, Object data) {
        return new SpecialSearchSuggestionHolder(convertView, context);
    }
}
