/*
 * Fills a book row with a cover, a title and up to two optional text rows from a BookItem. Text
 * binding runs on both bind and refresh, while the cover is loaded only on bind. Empty second and
 * third rows are hidden rather than left blank.
 */
package com.pelverix.holder;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.ui.holder.BaseViewHolder;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.model.bookdetail.BookItem;
import com.pelverix.util.ImageLoaderUtil;

import api.ApiClient;

public class BookListHolder extends BaseViewHolder<BookItem, Void> {
    private final String tag = BookListHolder.class.getSimpleName();
    ImageView coverView;
    TextView titleView;
    TextView row1View;
    TextView authorView;
    private int type;

    public BookListHolder(View itemView, Context context, int type) {
        super(itemView, context);
        this.type = type;
    }

    @Override
    protected void onInitViews(View rootView) {
        coverView = find(R.id.item_book_list_iv);
        titleView = find(R.id.item_book_list_title);
        row1View = find(R.id.item_book_list_row1);
        authorView = find(R.id.item_book_list_author);
    }

    @Override
    protected void onBindItem() {
        bindTexts();
        loadCover();
    }

    @Override
    protected void onResetViews() {

    }

    @Override
    protected void onRecycleItem() {

    }

    @Override
    protected void onRefreshView() {
        bindTexts();
    }

    @Override
    protected void onDestroy() {
        BookListHolder.this.onRecycleItem();
    }

    private void bindTexts() {
        BookItem bookItem = getItem().getData();
        titleView.setText(bookItem.getTitle());
        // Row1 is shown only when non-empty. Its strike-through is explicitly set or cleared on
        // every bind, because the paint flags persist on a reused TextView.
        if (StringUtil.isNotEmpty(bookItem.getRow1())) {
            row1View.setText(bookItem.getRow1());
            int tag = bookItem.getSubscript();
            if (tag == 6) {
                // Subscript 6 always clears the strike flag.
                row1View.getPaint().setFlags(row1View.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                // Any other subscript strikes the text through, e.g. subscript 3 shows row1
                // crossed out.
                row1View.getPaint().setFlags(row1View.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
            row1View.setVisibility(View.VISIBLE);
        } else {
            row1View.setVisibility(View.GONE);
        }
        if (StringUtil.isNotEmpty(bookItem.getRow2())) {
            authorView.setText(bookItem.getRow2());
            authorView.setVisibility(View.VISIBLE);
        } else {
            authorView.setVisibility(View.GONE);
        }
    }

    private void loadCover() {
        BookItem bookItem = getItem().getData();
        String cover = bookItem.getImg();
        // An empty image path shows the default cover. A non-empty one is turned into a CDN URL,
        // and if that or the load call throws, the default cover is shown instead.
        if (StringUtil.isEmpty(cover)) {
            coverView.setImageResource(R.drawable.ic_book_default);
        } else {
            try {
                ImageLoaderUtil.displayBookItemImage(ApiClient.appendUrlForCDN(cover),
                        bookItem, coverView);
            } catch (Exception e) {
                coverView.setImageResource(R.drawable.ic_book_default);
            }
        }
    }


}
