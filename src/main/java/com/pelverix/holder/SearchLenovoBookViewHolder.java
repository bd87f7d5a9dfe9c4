/*
 * Binds a local-shelf book suggestion: the title with the search text highlighted, a cover image
 * and a read button. bindTitleAndClick sets the title and attaches a click listener that opens the
 * reader and, inside BookSearchActivity, logs the tap. bindCover first shows a default cover
 * chosen by book type, then loads the real cover only when the book has a cover URL. Data that is
 * not a Book leaves every view untouched.
 */
package com.pelverix.holder;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.activity.BookDetailsActivity;
import com.pelverix.activity.BookSearchActivity;
import com.pelverix.model.Book;
import com.pelverix.model.temp.SF;
import com.pelverix.model.temp.SFHelper;
import com.pelverix.model.tj.StatActionType;
import com.pelverix.model.tj.StatPageType;
import com.pelverix.util.ImageLoaderUtil;
import com.pelverix.util.PlatformUtil;
import com.pelverix.util.TextSpanUtil;

import java.util.HashMap;
import java.util.Map;

public class SearchLenovoBookViewHolder extends BaseItemViewHolder {

    ImageView coverView;

    TextView titleView;

    TextView readView;

    public SearchLenovoBookViewHolder(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    protected void initViews(View rootView) {
        coverView = (ImageView) findView(R.id.item_book_search_lenovo_bf_icon);
        titleView = (TextView) findView(R.id.item_book_search_lenovo_bf_title);
        readView = (TextView) findView(R.id.item_book_search_lenovo_bf_read);
    }

    @Override
    protected void bindItem() {
        bindTitleAndClick();
        bindCover();
    }

    private void bindTitleAndClick() {
        Object bookObj = getItem().getData();
        if (bookObj instanceof Book) {
            // 获取图书
            Book book = (Book) bookObj;
            // This plain title is replaced three lines later by the highlighted span, so only the
            // span is ever seen.
            titleView.setText(book.getBookTitle());
            SpannableStringBuilder spanBuilder = TextSpanUtil
                    .buildColorSpan(book.getBookTitle(), BookSearchActivity.getSearchText(), Color.parseColor("#529bff"));
            titleView.setText(spanBuilder);

            readView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The reader opens on every tap. The logging below runs only when the context
                    // is the search activity, because it calls that activity's
                    // createStatRecordWithParams and getKeyWordParams.
                    BookDetailsActivity.openBookReader(book, getContext(), SF.createNull());
                    if (getContext() instanceof BookSearchActivity) {
                        BookSearchActivity activity = (BookSearchActivity) getContext();
                        // The book_id parameter holds the book ID. For imported books it holds the
                        // title instead, which overwrites the ID under the same key.
                        Map<String, String> map = new HashMap();
                        map.put("book_id", book.getBookID());
                        if(book.isImportedBook()){
                            map.put("book_id", book.getBookTitle());
                        }
                        PlatformUtil.onEventWithParam("Search_Think_Local_Click", book.getBookTitle());
                        SFHelper.addToDB(activity
                                .createStatRecordWithParams(StatActionType.click, StatPageType.shou_suo_lian_xiang.name(),
                                        "本地书架_item", map, activity.getKeyWordParams()));
                    }
                }
            });
        }
    }

    private void bindCover() {
        Object bookObj = getItem().getData();
        if (bookObj instanceof Book) {
            // 获取图书
            Book book = (Book) bookObj;
            // Setting the default first means a recycled row never keeps the previous book's
            // image, whether the new cover is still loading or there is none.
            setDefaultCover(book);
            if (!StringUtil.isEmpty(book.getBookCoverURL())) {
                String url = null;
                // The check above uses getBookCoverURL, but the load uses getGenericBookCoverURL.
                // If that call throws, the error is printed and null is passed to the loader.
                try {
                    url = book.getGenericBookCoverURL();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ImageLoaderUtil.displayBookImage(url, book, coverView);
            }
        }
    }

    /**
     * TXT, EBK2 and UMD share one default and PDF and PDFV2 share another. EPUB and ONLINE each
     * have their own, and any other type falls back to the folder image.
     */
    private void setDefaultCover(Book book) {
        if (book.getBookType() == Book.BookType.TXT) {
            coverView.setImageResource(R.drawable.cover_default_txt);
        } else if (book.getBookType() == Book.BookType.EPUB) {
            coverView.setImageResource(R.drawable.cover_default_epub);
        } else if (book.getBookType() == Book.BookType.PDF) {
            coverView.setImageResource(R.drawable.cover_default_pdf);
        } else if (book.getBookType() == Book.BookType.PDFV2) {
            coverView.setImageResource(R.drawable.cover_default_pdf);
        } else if (book.getBookType() == Book.BookType.ONLINE) {
            coverView.setImageResource(R.drawable.ic_book_default);
        } else if (book.getBookType() == Book.BookType.EBK2) {
            coverView.setImageResource(R.drawable.cover_default_txt);
        } else if (book.getBookType() == Book.BookType.UMD) {
            coverView.setImageResource(R.drawable.cover_default_txt);
        } else {
            coverView.setImageResource(R.drawable.bookfolder);
        }
    }

    @Override
    protected void recycleItem() {

    }

    @Override
    protected void refreshView() {

    }

    @Override
    protected void destroy() {

    }
}
