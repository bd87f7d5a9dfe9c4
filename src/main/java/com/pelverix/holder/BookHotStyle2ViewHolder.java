/*
 * Shows a book's title, author and description in three text views; the holder has no state (its
 * state type is Void), and only onBindItem fills the views, so onRefreshView leaves them
 * unchanged.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.model.bookdetail.BookItem;

public class BookHotStyle2ViewHolder extends BaseViewHolder<BookItem, Void>{

    TextView titleView;

    TextView authorView;

    TextView descView;

    public BookHotStyle2ViewHolder(View rootView, Context context) {
        super(rootView, context);
    }

    @Override
    protected void onInitViews(View rootView) {
        titleView=find(R.id.item_book_hot_style_2_layout_2_title);
        authorView=find(R.id.item_book_hot_style_2_layout_2_author);
        descView=find(R.id.item_book_hot_style_2_layout_2_desc);
    }

    @Override
    protected void onBindItem() {
        bindData();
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

    private void bindData(){
       // The data is used without a null check, so each bound item must carry a BookItem.
       BookItem bookItem=getItem().getData();
       titleView.setText(bookItem.getTitle());
       authorView.setText(bookItem.getAuthor());
       descView.setText(bookItem.getDesc());
    }
}
