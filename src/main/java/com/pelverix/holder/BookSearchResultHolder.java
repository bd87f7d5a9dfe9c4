/*
 * Renders one book row in search results: title, author, description, first tag, first category, a
 * word count in units of ten thousand, and a cover. Binding fills the text first and then the
 * cover, while a refresh repeats only the text step, so a cover already shown stays as it is. When
 * the bound item carries an IntBooleanState, the shelf button is restyled as a rounded outlined
 * button and the recommendation badge follows that state. Taps on the shelf button go to the
 * listener attached to the bound item, together with the adapter position.
 */
package com.pelverix.holder;

import api.ApiClient;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.model.bookdetail.BookItem;
import com.pelverix.util.ImageLoaderUtil;

import java.util.List;

/**
 * 搜索结果的item holder
 */
public class BookSearchResultHolder extends BaseItemViewHolder implements View.OnClickListener {

    ImageView coverView; // 封面
    TextView titleView; // 标题
    TextView authorView; // 作者
    TextView descView; // 描述
    ImageView recommendFlagView; // 荐书标志

    private TextView firstTagView, categoryView, wordsView, addShelfView;//第一个标签,分类，字数，加入书架

    /**
     * 封面宽度
     */
    private int coverWidth = 0;

    @Override
    protected void initViews(View rootView) {
        coverView = findView(R.id.item_book_list_search_iv);
        titleView = findView(R.id.item_book_list_search_title);
        authorView = findView(R.id.item_book_list_search_author);
        descView = findView(R.id.item_book_list_search_desc);
        firstTagView = findView(R.id.item_book_list_search_tag_first);
        categoryView = findView(R.id.item_book_list_search_category_name);
        wordsView = findView(R.id.item_book_list_search_words);
        recommendFlagView = findView(R.id.item_book_list_search_commend_flag);
        addShelfView = findView(R.id.item_book_list_search_add_shelf);
        // The holder listens for clicks on this button, and onClick recognises it by identity.
        addShelfView.setOnClickListener(this);
    }

    public BookSearchResultHolder(View parentView, Context context) {
        super(parentView, context);
    }

    @Override
    protected void onBindItem() {
        bindBookInfo();
        loadCover();
    }

    @Override
    protected void onRecycleItem() {

    }

    @Override
    protected void onRefreshView() {
        bindBookInfo();
    }

    @Override
    protected void onDestroyItem() {

    }

    @Override
    public void onClick(View v) {
        if (v == addShelfView) {
            // Assumes the bound item has a view click listener set; the item, the tapped view and
            // the position are passed on unchanged.
            getItem().getOnViewClickListener().onViewClick(getItem(), v, position);
        }
    }

    private void bindBookInfo() {
        // Every text field up to the word count is written only for BookItem data, but the button
        // styling below runs for any data type.
        Object obj = getItem().getData();
        if (obj instanceof BookItem) {
            BookItem bookItem = (BookItem) obj;
            titleView.setText(bookItem.getTitle());
            // A null or blank author becomes an empty string, so the view is cleared rather than
            // showing whitespace.
            String author = "";
            //作者
            if (bookItem.getAuthor() != null && bookItem.getAuthor().trim().length() > 0) {
                author += bookItem.getAuthor();
            } else {
                author += "";
            }
            authorView.setText(author);
            descView.setText(bookItem.getDesc());
            //标签
            String firstTag = "";
            List<String> tags = bookItem.getTags();
            // Only the first tag is shown; a null or empty list leaves an empty string, which
            // hides the tag view.
            if (tags != null && tags.size() > 0) {
                firstTag = tags.get(0);
            }
            if (StringUtil.isNotEmpty(firstTag)) {
                firstTagView.setText(firstTag);
                // Visibility is restored because this reused view may have been set to GONE while
                // it showed an earlier item.
                if (firstTagView.getVisibility() != View.VISIBLE)
                    firstTagView.setVisibility(View.VISIBLE);
            } else {
                firstTagView.setVisibility(View.GONE);
            }

            //分类
            String categoryName = "";
            // Categories follow the same first-element rule as tags, and an empty first entry
            // hides the view.
            List<String> categories = bookItem.getCategories();
            if (categories != null && categories.size() > 0) {
                categoryName = categories.get(0);
            }
            if (StringUtil.isNotEmpty(categoryName)) {
                categoryView.setText(categoryName);
                if (categoryView.getVisibility() != View.VISIBLE)
                    categoryView.setVisibility(View.VISIBLE);
            } else {
                categoryView.setVisibility(View.GONE);
            }

            //字数信息
            int wordCount = bookItem.getWords();
            // Zero words hides the count; otherwise integer division by 10000 gives the figure,
            // e.g. 125000 words shows as 12万字.
            if (wordCount != 0) {
                wordCount = wordCount / 10000;
                wordsView.setText(String.format("%d万字", wordCount));
                if (wordsView.getVisibility() != View.VISIBLE)
                    wordsView.setVisibility(View.VISIBLE);
            } else {
                wordsView.setVisibility(View.GONE);
            }
        }

        // The button gets a white fill, a one-pixel stroke and text in the same blue, and 15dp
        // corners converted to pixels.
        if (getItem().getState() instanceof IntBooleanState) {
            IntBooleanState obj1 = (IntBooleanState) getItem().getState();
            int color = getColor(R.color.col_529bff);
            // 动态创建背景色
            GradientDrawable gd = new GradientDrawable();
            gd.setColor(getContext().getResources().getColor(R.color.white));
            gd.setStroke(1, color);
            gd.setCornerRadius(ScreenUtil.dip2px(getContext(), 15));

            addShelfView.setText("阅读");
            addShelfView.setTextColor(color);
            addShelfView.setBackgroundDrawable(gd);

            if (obj1.getEnabled()) {
                this.recommendFlagView.setVisibility(View.VISIBLE);
            } else {
                this.recommendFlagView.setVisibility(View.GONE);
            }
        }
    }

    private void loadCover() {
        Object obj = getItem().getData();
        if (obj instanceof BookItem) {
            BookItem bookItem = (BookItem) obj;
            // The 80dp cover width is converted to pixels once per holder and kept for later
            // binds.
            if (coverWidth == 0) {
                coverWidth = ScreenUtil.dip2px(getContext(), 80);
            }
            // A null or blank image path shows the default cover without calling the image loader.
            if (bookItem.getImg() != null && bookItem.getImg().trim().length() != 0) {
                try {
                    // appendUrlForCDN turns the stored path into a full address; any exception
                    // while building it or starting the display falls back to the default cover.
                    String fullImgUrl = ApiClient.appendUrlForCDN(bookItem.getImg());
                    ImageLoaderUtil.displayBookItemImage(fullImgUrl, bookItem, coverView);
                } catch (Exception e) {
                    coverView.setImageResource(R.drawable.ic_book_default);
                }
            } else {
                coverView.setImageResource(R.drawable.ic_book_default);
            }
        }
    }

    private int getColor(int resId) {
        return getContext().getResources().getColor(resId);
    }
}
