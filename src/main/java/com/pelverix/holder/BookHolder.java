/*
 * Binds a Book to a list row: the title, an author line and the description go into text views,
 * and the cover is loaded through ImageLoaderUtil. A full bind sets both the text and the cover. A
 * refresh only sets the text again, so the cover stays as it was last loaded. The card width is
 * converted from dp to pixels once and kept in a static field that every instance shares.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.ui.holder.BaseViewHolder;
import com.core.sdk.utils.ScreenUtil;
import com.pelverix.R;
import com.pelverix.model.Book;
import com.pelverix.util.ImageLoaderUtil;

public class BookHolder extends BaseViewHolder<Book, Void> {

    ImageView coverView;

    TextView titleView;

    TextView authorView;

    TextView descriptionView;

    CheckBox checkBox;

    /**
     * Card width in dp; it is converted to pixels on the first cover bind.
     */
    private final static int cardWidth = 80;

    /**
     * Shared by every BookHolder. Zero means the conversion has not run yet, so the first
     * bindCover fills it and later binds skip the conversion.
     */
    private static int cardWidth_px = 0;

    private final String className = BookHolder.class.getSimpleName();

    public BookHolder(View rootView, Context context) {
        super(rootView, context);
    }

    @Override
    protected void onInitViews(View rootView) {
        this.coverView = find(R.id.item_book_list_iv);
        this.titleView = find(R.id.item_book_list_title);
        this.authorView = find(R.id.item_book_list_author);
        this.descriptionView = find(R.id.item_book_list_desc);
        this.checkBox = find(R.id.item_book_list_cb);
    }

    @Override
    protected void onBindItem() {
        bindText();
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
        bindText();
    }

    @Override
    protected void onDestroy() {
        onRecycleItem();
        this.coverView = null;
        this.titleView = null;
        this.descriptionView = null;
    }

    private void bindText() {
        Book data = getItem().getData();
        this.titleView.setText(data.getBookTitle());
        // The author line is empty when the author is null or only whitespace. Otherwise the label
        // prefix is joined to the untrimmed author, so " Li " keeps its spaces.
        String authorText =
                (data.getBookAuthor() != null
                        && data.getBookAuthor().trim().length() > 0
                ) ? "作者:" + data.getBookAuthor() : "";
        this.authorView.setText(authorText);
        this.descriptionView.setText(data.getBookDesc());
    }

    private void bindCover() {
        if (cardWidth_px == 0) {
            cardWidth_px = ScreenUtil.dip2px(getMyContext(), cardWidth);
        }
        Book data = getItem().getData();
        // A book with no cover URL hides the image view. That view is made visible again when
        // the holder is reused for a book that has one.
        if (data.getBookCoverURL() == null || data.getBookCoverURL().trim().length() == 0) {
            this.coverView.setVisibility(View.GONE);
            return;
        }
        this.coverView.setVisibility(View.VISIBLE);
        // url stays null if getGenericBookCoverURL throws; that null is still passed to the image
        // loader together with the book.
        String url = null;
        try {
            url = ((Book) data).getGenericBookCoverURL();
        } catch (Exception e) {
            e.printStackTrace();
        }

        ImageLoaderUtil.displayBookImage(url, (Book) data, this.coverView);
    }

}
