/*
 * Binds a recommended Book into a row with its cover, title, author, a tag, a category and a
 * try-read button. bindItem fills the text and then loads the cover, while refreshItem refills
 * only the text. Data that is not a Book leaves the views untouched. A click on the try-read view
 * is forwarded to the item together with this holder's position.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import api.ApiClient;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.model.Book;
import com.pelverix.util.ImageLoaderUtil;


/**
 * 推荐图书视图持有者
 */
public class RecommendBookViewHolder extends BaseItemViewHolder implements View.OnClickListener {


    private ImageView iconView;
    private TextView nameView;
    private TextView titleView;
    private LinearLayout tagLayout;
    private TextView firstTagView;
    private TextView categoryOneView;
    private TextView categoryTwoView;
    private TextView tryReadView;

    public RecommendBookViewHolder(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    protected void bindViews(View itemView) {
        iconView = (ImageView) findView(R.id.item_bfr_book_icon);
        nameView = (TextView) findView(R.id.item_bfr_book_name);
        titleView = (TextView) findView(R.id.item_bfr_book_title);
        tagLayout = (LinearLayout) findView(R.id.item_bfr_tv_tag_layout);
        firstTagView = (TextView) findView(R.id.item_bf_recommend_tv_tag_first);
        categoryOneView = (TextView) findView(R.id.item_bfr_tv_category_name_one);
        categoryTwoView = (TextView) findView(R.id.item_bfr_tv_category_name_two);
        tryReadView = (TextView) findView(R.id.item_bfr_tv_read_try);
        // Only the try-read view gets this listener, and onClick checks identity before forwarding
        // the click.
        tryReadView.setOnClickListener(this);
    }

    @Override
    protected void bindItem() {
        bindBookInfo();
        loadBookCover();
    }

    @Override
    protected void refreshItem() {
       bindBookInfo();
    }

    @Override
    protected void resetViews() {

    }

    private void bindBookInfo() {
        if (getItem().getData() instanceof Book) {
            Book book = (Book) getItem().getData();
            nameView.setText(book.getBookTitle());
            titleView.setText(book.getBookAuthor());
            String tag = book.getFirstTagFromTags();
            String category = book.getCategoryName();
            // The layout is shown first and hidden only when both tag and category are empty, so a
            // reused row is reset on every bind.
            tagLayout.setVisibility(View.VISIBLE);
            if (StringUtil.isEmpty(tag) && StringUtil.isEmpty(category)) {
                tagLayout.setVisibility(View.GONE);
            } else {
                if (StringUtil.isNotEmpty(tag)) {
                    firstTagView.setVisibility(View.VISIBLE);
                    firstTagView.setText(tag);
                } else {
                    firstTagView.setVisibility(View.GONE);
                }
                if (StringUtil.isNotEmpty(category)) {
                    categoryOneView.setVisibility(View.VISIBLE);
                    categoryOneView.setText(category);
                } else {
                    // categoryTwoView is hidden together with categoryOneView when the book has no
                    // category.
                    categoryOneView.setVisibility(View.GONE);
                    categoryTwoView.setVisibility(View.GONE);
                }
            }
        }
    }

    private void loadBookCover() {
        if (getItem().getData() instanceof Book) {
            Book book = (Book) getItem().getData();
            // The cover URL goes through ApiClient.appendUrlForCDN and is passed as both of the
            // first two arguments, with the default book drawable as the fallback.
            String coverUrl = ApiClient.appendUrlForCDN(book.getBookCoverURL());
            ImageLoaderUtil.displayDefaultImage(coverUrl, coverUrl, iconView, R.drawable.ic_book_default);
        }
    }

    @Override
    public void onClick(View v) {
        if (v==tryReadView){
            getItem().onItemClick(v,this.posIndex);
        }
    }

    @Override
    protected void recycleItem() {

    }
}
