/*
 * Renders a Book as a title and description row. The two TextViews are looked up in onInitViews
 * and filled by bindBookInfo on each onBindItem. Refresh and the other lifecycle hooks leave the
 * row as it is.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.model.Book;

public class HotBookStyle2Holder extends BaseViewHolder<Book, Void> {

    TextView titleView, descView;

    public HotBookStyle2Holder(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    protected void onInitViews(View itemView) {
        titleView = (TextView) find(R.id.item_book_hot_style_2_layout_2_title);
        descView = (TextView) find(R.id.item_book_hot_style_2_layout_2_desc);
    }

    @Override
    protected void onBindItem() {
        bindBookInfo();
    }

    @Override
    protected void onResetViews() {

    }

    @Override
    protected void onRecycleItem() {

    }

    @Override
    protected void onRefreshView() {

    }

    @Override
    protected void onDestroy() {

    }

    private void bindBookInfo(){
        // There is no null check here, so the item and its Book must be present before binding.
        Book book=getItem().getData();
        titleView.setText(book.getBookTitle());
        descView.setText(book.getBookDesc());
    }


}
