/*
 * Binds a book tile on a personal home page: cover and title. The cover is sized once at creation
 * from the width passed to the constructor. A refresh updates only the title and leaves the loaded
 * cover alone.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.utils.ImageUtil;
import com.pelverix.R;
import com.pelverix.model.Book;
import com.pelverix.util.ImageLoaderUtil;

public class PersonHomeBookViewHolder extends com.pelverix.recycler.BaseViewHolder2<Book, Void> {

    private final String TAG = PersonHomeBookViewHolder.class.getSimpleName();
    /**
     * The cover width in pixels, fixed for the life of the holder; the cover height is derived
     * from it.
     */
    private final int width;

    ImageView coverView;

    TextView titleView;

    public PersonHomeBookViewHolder(View itemView, Context context, int width) {
        super(itemView, context);
        this.width = width;
    }

    @Override
    protected void onInitViews(View itemView) {
        this.coverView = (ImageView) findView(R.id.item_person_home_page_iv);
        this.titleView = (TextView) findView(R.id.item_person_home_page_title_and_author);

        // The cover is 1.3 times as tall as it is wide. A width of 100 gives 130, and a width of
        // 75 gives 97.5, which rounds to 98.
        int height = Math.round(1.3f * width);
        ImageUtil.setLayoutParamsByPX(coverView, width, height);
    }

    @Override
    protected void onBindItem() {
        if (getItem() == null || getItem().getData() == null) {
            return;
        }
        bindTitle();
        bindCover();
    }

    @Override
    protected void onResetViews() {
    }

    @Override
    protected void onRecycleItem() {
    }

    @Override
    protected void onRefreshView() {
        bindTitle();
    }

    @Override
    protected void onDestroy() {
    }

    private void bindTitle() {
        Book book = getItem().getData();
        this.titleView.setText(book.getBookTitle());
    }


    private void bindCover() {
        Book book = getItem().getData();
        // The placeholder is set before loading starts, so a recycled tile does not show the
        // previous book's cover.
        this.coverView.setImageResource(R.drawable.ic_book_default);
        ImageLoaderUtil.displayBookImage(book.getBookCoverURL(), book, coverView);
    }
}
