/*
 * Binds a book list row: title, description, author, up to two category labels, and a cover image.
 * Text binding is kept apart from cover binding, so onRefreshView redraws only the text and leaves
 * the loaded cover alone, while onBindItem does both. The cover size in pixels is cached in a
 * static field shared by every instance and is computed once, from the first holder's context.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.ui.holder.BaseViewHolder;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.model.Book;
import com.pelverix.util.ImageLoaderUtil;

public class BookListViewHolder3 extends BaseViewHolder<Book, Void> {


    private final String TAG = BookListViewHolder3.class.getSimpleName();

    private ImageView coverView;

    private TextView titleView;

    private TextView descView;

    private TextView authorView;

    private TextView categoryView;

    private TextView category2View;

    /**
     * Shared by all instances. 0 means the size has not been computed yet, and bindCover fills it
     * with 80dp converted to pixels on first use.
     */
    private static int cellSize = 0;


    public BookListViewHolder3(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    protected void onInitViews(View itemView) {
        this.coverView = (ImageView) this.find(R.id.item_pr_list_iv);
        this.titleView = (TextView) this.find(R.id.item_pr_list_title);
        this.descView = (TextView) this.find(R.id.item_pr_list_desc);
        this.authorView = (TextView) this.find(R.id.item_pr_list_author);
        this.categoryView = (TextView) this.find(R.id.item_pr_list_category);
        this.category2View = (TextView) this.find(R.id.item_pr_list_category2);
    }

    @Override
    protected void onBindItem() {
        this.bindText();
        this.bindCover();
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
    }

    private void bindText() {
        Book book = this.getItem().getData();
        // A null book leaves the previous row's text in place.
        if (book != null) {
            // 书籍名称
            String title = book.getBookTitle();
            titleView.setText(title);

            // 书籍描述
            String desc = book.getBookDesc();
            descView.setText(desc);

            //作者
            authorView.setText(book.getBookAuthor());

            // 书籍标签
            String tag = book.getFirstTagFromTags();
            String category = book.getCategoryName();
            // Views are hidden here when empty and made visible again otherwise, so a recycled
            // row shows its own values.
            if (StringUtil.isEmpty(category)) {
                categoryView.setVisibility(View.GONE);
            } else {
                categoryView.setText(category);
                categoryView.setVisibility(View.VISIBLE);
            }
            // The second label is hidden when there is no first tag or when the tag equals the
            // category name. For example, category "Fantasy" with tag "Fantasy" shows only one
            // label.
            if (StringUtil.isEmpty(tag) || tag.equals(category)) {
                category2View.setVisibility(View.GONE);
            } else {
                category2View.setText(tag);
                category2View.setVisibility(View.VISIBLE);
            }

        }
    }

    private void bindCover() {
        if (cellSize == 0) {
            cellSize = ScreenUtil.dip2px(getMyContext(), 80);
        }
        Book book = this.getItem().getData();
        String url = book.getBookCoverURL();
        // The default placeholder is set first, so a recycled row does not show the previous
        // book's cover while the new image loads or when the URL is blank.
        this.coverView.setImageResource(R.drawable.ic_book_default);
        // A null, empty or whitespace-only cover URL stops here and leaves the placeholder.
        if (url == null || url.trim().length() == 0) {
            return;
        }

        url = null;
        // The URL checked above only decides whether to load. The loader receives the value from
        // getGenericBookCoverURL, or null if that call throws.
        try {
            url = book.getGenericBookCoverURL();
        } catch (Exception e) {
            e.printStackTrace();
        }
        ImageLoaderUtil.displayBookImage(url, book, coverView);
    }
}
