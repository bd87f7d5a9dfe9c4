/*
 * Lists Book entries in item_book_list rows bound by BookListItemHolder, with BooleanFlags as
 * per-row state. One flag, set through setShowCheckBox, is copied into each holder as it is
 * created.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.BooleanFlags;
import com.pelverix.holder.BookListItemHolder;
import com.pelverix.model.Book;

public class BookListAdapter4 extends MyBaseAdapter<Book,BooleanFlags> {

    /**
     * Defaults to true, so holders get true unless setShowCheckBox(false) is called before they
     * are created.
     */
    private boolean showCheckBox=true;

    public BookListAdapter4(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        addViewType(Book.class, R.layout.item_book_list);
    }

    @Override
    protected BaseViewHolder<Book, BooleanFlags> onCreateViewHolder(View convertView, Context context) {
        BookListItemHolder holder = new BookListItemHolder(convertView, context);
        // The flag is read only here, so a later setShowCheckBox call affects only holders created
        // afterwards, not ones that already exist.
        holder.setShowCategory(showCheckBox);
        return holder;
    }

    @Override
    protected void onDestory() {

    }

    public void setShowCheckBox(boolean showCheckBox) {
        this.showCheckBox = showCheckBox;
    }
}
