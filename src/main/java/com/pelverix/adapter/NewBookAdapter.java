/*
 * Lists Book rows in item_special_book_new_list, using one layout and one holder class for every
 * row, with no per-item layout choice and nothing to release on destroy.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.pelverix.R;
import com.pelverix.holder.SpecialBookNewListHolder;
import com.pelverix.model.Book;
import com.pelverix.holder.BaseItemViewHolder;

public class NewBookAdapter extends ItemBaseAdapter {
    public NewBookAdapter(Context context) {
        super(context);
    }

    @Override
    protected void initViewTypes() {
        addBind(Book.class, R.layout.item_special_book_new_list);
    }

    @Override
    protected void onDestroy() {

    }

    @Override
    protected BaseItemViewHolder createViewHolder(View convertView, Context context, int viewType, Object data) {
        // Every row uses SpecialBookNewListHolder.
        return new SpecialBookNewListHolder(convertView, context);
    }
}
