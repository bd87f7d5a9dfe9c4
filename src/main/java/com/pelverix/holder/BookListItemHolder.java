/*
 * Binds one Book list row: title, author, description, first tag, an optional category, a cover
 * image and a multi-select checkbox driven by the item's BooleanFlags state. onBindItem fills the
 * text and loads the cover, while onRefreshView only rebinds the text and checkbox, so a refresh
 * does not reload the image. A checkbox change writes flag two back into the shared state and
 * notifies the item with this holder's position. The read button opens either the reader or the
 * details screen, depending on whether the book is online.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.ui.holder.BaseViewHolder;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.activity.BookDetailsActivity;
import com.pelverix.activity.BookReadingActivityNew;
import com.pelverix.model.Book;
import com.pelverix.util.ImageLoaderUtil;

public class BookListItemHolder extends BaseViewHolder<Book, BooleanFlags> implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private final String logTag = BookListItemHolder.class.getSimpleName();

    /**
     * Shared by all instances; it stays 0 until the first loadCover computes 80dp in pixels for
     * the current screen density.
     */
    private static int coverSize = 0;

    /**
     * 封面视图
     */
    ImageView coverView;

    /**
     * 文本视图
     */
    TextView titleView;

    TextView authorView;

    /**
     * 简介视图
     */
    TextView descView;

    /**
     * 多选框视图
     */
    CheckBox checkBox;

    TextView tagView;

    TextView categoryView;

    /**
     * Defaults to true; when false, bindData hides the category label whatever the book's category
     * name is.
     */
    private boolean showCategory = true;

    /**
     * 阅读按钮
     */
    View readView;

    /**
     * Takes effect on the next bindData call, from a bind or a refresh; it does not change a row
     * that is already bound.
     */
    public void setShowCategory(boolean showCategory) {
        this.showCategory = showCategory;
    }

    public BookListItemHolder(View rootView, Context context) {
        super(rootView, context);
    }

    @Override
    protected void onInitViews(View rootView) {
        this.coverView = find(R.id.item_book_list_iv);
        this.titleView = find(R.id.item_book_list_title);
        this.authorView = find(R.id.item_book_list_author);
        this.descView = find(R.id.item_book_list_desc);
        this.checkBox = find(R.id.item_book_list_cb);
        this.tagView = find(R.id.item_book_list_tag_first);
        this.categoryView = find(R.id.item_book_list_category_name);

        this.readView = find(R.id.item_cell_common_to_read_tv);
        // The read button is optional in the layout; without it this holder is never registered as
        // a click listener.
        if (readView != null) {
            readView.setOnClickListener(this);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean selected) {
        // Flag two holds the checked state; it is updated before the notification so listeners
        // read the new value, and posIndex identifies the row.
        getItem().getState().setFlagTwo(selected);
        getItem().notifyStateChanged(compoundButton, posIndex);
    }

    @Override
    public void onClick(View v) {

        if (v == readView) {
            Book b = getItem().getData();
            if (b != null) {
                // Online books go straight to the reader by ID; others open the details page,
                // passing this class's simple name as the last argument.
                if (b.isOnLineBook()) {
                    readView.getContext().startActivity(BookReadingActivityNew.createReadIntent(readView.getContext(), b.getBookID()));
                } else {
                    readView.getContext().startActivity(BookDetailsActivity.newIntentById(readView.getContext(), b.getBookID(), b.getBookTitle(), BookListItemHolder.class.getSimpleName()));
                }

            }
        }

    }

    @Override
    protected void onBindItem() {
        bindData();
        loadCover();
    }

    @Override
    protected void onResetViews() {

    }

    @Override
    protected void onRecycleItem() {

    }

    /**
     * Only the text and checkbox are rebound here; the cover keeps the image it already loaded.
     */
    @Override
    protected void onRefreshView() {
        bindData();
    }

    @Override
    protected void onDestroy() {
        onRecycleItem();
        this.coverView = null;
        this.titleView = null;
        this.descView = null;
    }

    private void bindData() {

        Book b = getItem().getData();
        titleView.setText(b.getBookTitle());
        String bookAuthor = "";
        // A null or whitespace-only author yields an empty string, so text left over from a reused
        // row is cleared.
        if (b.getBookAuthor() != null && b.getBookAuthor().trim().length() > 0) {
            bookAuthor += b.getBookAuthor();
        }
        authorView.setText(bookAuthor);
        String desc = b.getBookIntre();
        if (StringUtil.isNotEmpty(desc)) {
            descView.setText(desc);
        } else {
            // With no intro text, the first part from splitBookDesc is shown; if that returns
            // null, the description view is left unchanged.
            String[] desArr = b.splitBookDesc();
            if (desArr != null) {
                descView.setText(desArr[0]);
            }
        }

        String tag = b.getFirstTagFromTags();
        if (StringUtil.isNotEmpty(tag)) {
            tagView.setText(tag);
            if (tagView.getVisibility() != View.VISIBLE) {
                tagView.setVisibility(View.VISIBLE);
            }
        } else {
            tagView.setVisibility(View.GONE);
        }


        if (showCategory) {
            String category = b.getCategoryName();
            if (StringUtil.isNotEmpty(category)) {
                categoryView.setText(category);
                if (categoryView.getVisibility() != View.VISIBLE) {
                    categoryView.setVisibility(View.VISIBLE);
                }
            } else {
                categoryView.setVisibility(View.GONE);
            }
        } else {
            categoryView.setVisibility(View.GONE);
        }

        // 没有状态时隐藏多选框，否则按状态控制显示与选中
        BooleanFlags flags = getItem().getState();

        if (flags == null) {
            checkBox.setVisibility(View.GONE);
        } else {
            boolean visible = flags.getFlagOne();
            int shouldVisible = visible ? View.VISIBLE : View.GONE;
            // The listener is detached while setChecked runs, so restoring a recycled row's
            // checked state does not fire onCheckedChanged and report a change the user never
            // made.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setVisibility(shouldVisible);
            checkBox.setChecked(flags.getFlagTwo());
            checkBox.setOnCheckedChangeListener(this);
        }
    }

    private void loadCover() {
        if (coverSize == 0)
            coverSize = ScreenUtil.dip2px(getMyContext(), 80);
        Book b = getItem().getData();
        String bookCoverUrl = null;
        // The default cover is set first so a reused row does not keep the previous book's image;
        // with a blank cover URL it stays as the final image.
        coverView.setImageResource(R.drawable.ic_book_default);
        if (b.getBookCoverURL() == null || b.getBookCoverURL().trim().length() == 0) {
            return;
        }
        // If building the generic URL throws, the stack trace is printed and displayBookImage
        // still runs with the URL left as null.
        try {
            bookCoverUrl = b.getGenericBookCoverURL();
        } catch (Exception e) {
            e.printStackTrace();
        }
        ImageLoaderUtil.displayBookImage(bookCoverUrl, b, coverView);
    }
}
