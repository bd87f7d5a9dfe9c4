/*
 * Builds a list that mixes Book, BookItem, BookClub and BookGroup rows, which share one layout,
 * with StringItem rows in an online-item layout and SpecialEmptyView rows shown as a padded
 * divider. Every row gets a SpecialSearchSuggestionHolder, dividers included, so that holder must
 * handle all six data classes.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.pelverix.R;
import com.pelverix.holder.SpecialSearchSuggestionHolder;
import com.pelverix.model.Book;
import com.pelverix.model.BookClub;
import com.pelverix.model.BookGroup;
import com.pelverix.model.SpecialEmptyView;
import com.pelverix.model.StringItem;
import com.pelverix.model.bookdetail.BookItem;
import com.pelverix.holder.BaseItemViewHolder;

public class LenovoBookAdapter extends ItemBaseAdapter {
    public LenovoBookAdapter(Context context) {
        super(context);
    }

    @Override
    protected void initViewTypes() {
        addBind(Book.class,R.layout.item_special_lenovo_book_item);
        addBind(BookItem.class,R.layout.item_special_lenovo_book_item);
        addBind(BookClub.class,R.layout.item_special_lenovo_book_item);
        addBind(BookGroup.class,R.layout.item_special_lenovo_book_item);
        addBind(StringItem.class,R.layout.item_special_lenovo_online_item);
        addBind(SpecialEmptyView.class,R.layout.layout_divider_e5e5e5_yes_padding);
    }

    @Override
    protected void onDestroy() {

    }

    @Override
    protected BaseItemViewHolder createViewHolder(View convertView, Context context, int viewType, Object data) {
        // There is no check on viewType or data here: the same holder class binds the divider
        // layout as well as the content rows.
        return new SpecialSearchSuggestionHolder(convertView,context);
    }
}
