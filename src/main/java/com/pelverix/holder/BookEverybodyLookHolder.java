/*
 * Binds a book row with its title, author and cover, taking the data from a BookItem. onBindItem
 * ignores any other data type, and it loads the cover only when the CDN-adjusted image URL is not
 * blank. The reset, refresh and destroy hooks do nothing.
 */
package com.pelverix.holder;

import api.ApiClient;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.model.bookdetail.BookItem;
import com.pelverix.util.ImageLoaderUtil;

public class BookEverybodyLookHolder extends BaseItemViewHolder {

    private ImageView coverView;
    private TextView  titleView;
    private TextView  authorView;

    public BookEverybodyLookHolder(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    protected void onInitViews(View itemView) {
        this.coverView = findViewById(R.id.item_book_everybody_look_list_iv);
        this.titleView = findViewById(R.id.item_book_everybody_look_list_title);
        this.authorView = findViewById(R.id.item_book_everybody_look_list_author);
    }

    @Override
    protected void onBindItem() {
        // Other data types leave the views exactly as the previous bind left them, because nothing
        // is cleared first.
        if (!(getItem().getData() instanceof BookItem)) {
            return;
        }
        BookItem BookItem = (BookItem) getItem().getData();
        titleView.setText(BookItem.getTitle());
        authorView.setText(BookItem.getAuthor());
        String img = null;
        // If building the CDN URL throws, the trace is printed and img stays null. The cover load
        // is then skipped rather than ending the bind.
        try {
            img = ApiClient.appendUrlForCDN(BookItem.getImg());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (img != null && img.trim().length() != 0) {
            ImageLoaderUtil.displayBookItemImage(img, BookItem, this.coverView);
        }
    }

    @Override
    protected void onResetViews() {

    }

    @Override
    protected void onRefreshView() {

    }

    @Override
    protected void onDestroy() {

    }

}
