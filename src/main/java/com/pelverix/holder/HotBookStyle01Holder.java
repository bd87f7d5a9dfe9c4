/*
 * Shows a popular book as title, author and description text with no cover, and rewrites all three
 * on both bind and refresh.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.model.Book;

public class HotBookStyle01Holder extends BaseViewHolder<Book,Void>
{
    private final  String tag=HotBookStyle01Holder.class.getSimpleName();
    TextView titleView;
    TextView authorView;
    TextView descView;

    public HotBookStyle01Holder(View itemView, Context context)
    {
        super(itemView, context);
    }

    @Override
    protected void onInitViews(View rootView)
    {
        titleView=find(R.id.item_book_hot_style_01_layout_title);
        authorView=find(R.id.item_book_hot_style_01_layout_author);
        descView=find(R.id.item_book_hot_style_01_layout_desc);
    }

    @Override
    protected void onBindItem()
    {
        bindBook();
    }

    @Override
    protected void onResetViews()
    {

    }

    @Override
    protected void onRecycleItem()
    {

    }

    @Override
    protected void onRefreshView()
    {
        bindBook();
    }

    @Override
    protected void onDestroy()
    {
        // Only calls onRecycleItem, which does nothing in this holder.
        HotBookStyle01Holder.this.onRecycleItem();
    }

    private void bindBook(){
        Book book=getItem().getData();
        titleView.setText(book.getBookTitle());
        // The author is prefixed with a fixed label; by Java string concatenation a null author
        // appears as the text "null" after it.
        authorView.setText("作者："+book.getBookAuthor());
        descView.setText(book.getBookDesc());
    }
}
