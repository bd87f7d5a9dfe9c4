/*
 * Binds one of two data kinds, Special or BookRelatedSeries, into title, description, tag, count
 * and up to three cover views. Binding and refreshing both run bindData. It checks each type on
 * its own and fills the covers in large, middle, small order, resetting the rest to the default
 * image. coverUrls is shared by both load paths and by showDefaultCovers. It remembers what each
 * image view last loaded, so a refresh with unchanged URLs does not restart the image loads.
 */
package com.pelverix.holder;

import api.ApiClient;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.model.Book;
import com.pelverix.model.Special;
import com.pelverix.model.bookdetail.BookRelatedSeries;
import com.pelverix.util.ImageLoaderUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 新版本 -> 专题 & 系列
 */
public class BookSpecialNewHolder extends BaseTimeViewHolder {

    private ImageView largeImageView, middleImageView, smallImageView;

    private TextView titleView, descView, categoryOrderView, authorView, categoryTagView;

    /**
     * Holds the last cover URL loaded into each image view. Loading is skipped when the next URL
     * for that view equals it.
     */
    private final Map<ImageView, String> coverUrls = new HashMap<>();

    public BookSpecialNewHolder(View rootView, Context context) {
        super(rootView, context);
    }

    @Override
    protected void onInitViews(View itemView) {
        middleImageView = (ImageView) findView(R.id.item_book_special_new_middle_iv);
        smallImageView = (ImageView) findView(R.id.item_book_special_new_small_iv);
        largeImageView = (ImageView) findView(R.id.item_book_special_new_large_iv);

        titleView = (TextView) findView(R.id.item_book_special_new_title);
        descView = (TextView) findView(R.id.item_book_special_new_desc);
        authorView = (TextView) findView(R.id.item_book_special_new_author);
        categoryTagView = (TextView) findView(R.id.item_book_special_new_category_tag);
        categoryOrderView = (TextView) findView(R.id.item_book_special_new_category_order);
        // The author line is hidden once here and is never shown again by bindData.
        authorView.setVisibility(View.GONE);
    }

    @Override
    protected void onBindItem() {
        bindData();
    }

    @Override
    protected void onResetViews() {

    }

    @Override
    protected void onRefreshView() {
        bindData();
    }

    @Override
    protected void onRecycleItem() {

    }

    protected void bindData() {
        // The two type checks are independent; data of neither type leaves every view as the
        // previous item left it.
        Object obj = getItem().getData();
        if(obj instanceof Special){
            Special special = (Special) obj;
            titleView.setText(special.getSeriesName());
            descView.setText(special.getSeriesDesc());
            // Special rows always show the favourite count, e.g. 12 becomes "12人收藏", and never
            // show the tag.
            String orderStr = special.getFavouritedNum() + "人收藏";
            this.categoryOrderView.setText(orderStr);
            List<Book> bookList = special.getBookInfos();
            if (bookList != null && bookList.size() > 0) {
                // At most three covers are shown, filling the large, middle and small views in
                // that order. With fewer books, the remaining views show the default cover.
                int count = 3;
                if (bookList.size() < count)
                    count = bookList.size();
                for (int i = 0; i < count; i++) {
                    Book tempBook = bookList.get(i);
                    if (i == 0) {
                        loadBookCover(tempBook, largeImageView);
                    }
                    if (i == 1) {
                        loadBookCover(tempBook, middleImageView);
                    }
                    if (i == 2) {
                        loadBookCover(tempBook, smallImageView);
                    }
                }
                // Example: with two books, large and middle are loaded, then showDefaultCovers(2)
                // resets only the small view.
                showDefaultCovers(count);
            } else {
                showDefaultCovers(0);
            }
            this.categoryTagView.setVisibility(View.GONE);
        }

        // Related series rows hide the tag and order views when their text is empty and show them
        // again otherwise, since a recycled holder may have hidden them earlier.
        if (obj instanceof BookRelatedSeries){
            BookRelatedSeries series = (BookRelatedSeries) obj;
            titleView.setText(series.getName());
            descView.setText(series.getDesc());
            if(StringUtil.isEmpty(series.getTag())){
                this.categoryTagView.setVisibility(View.GONE);
            }else{
                this.categoryTagView.setText(series.getTag());
                this.categoryTagView.setVisibility(View.VISIBLE);
            }
            String orderStr = series.getOrderDesc();
            if (StringUtil.isEmpty(orderStr)) {
                this.categoryOrderView.setVisibility(View.GONE);
            } else {
                this.categoryOrderView.setText(orderStr);
                this.categoryOrderView.setVisibility(View.VISIBLE);
            }
            // Covers come as raw URLs here instead of books; the same three-view order and default
            // reset apply.
            List<String> coverUrlList = series.getUrls();
            if (coverUrlList != null && coverUrlList.size() > 0) {
                int count = 3;
                if (coverUrlList.size() < count)
                    count = coverUrlList.size();
                for (int i = 0; i < count; i++) {
                    String tempCoverUrl = coverUrlList.get(i);
                    if (i == 0) {
                        loadCoverUrl(tempCoverUrl, largeImageView);
                    }
                    if (i == 1) {
                        loadCoverUrl(tempCoverUrl, middleImageView);
                    }
                    if (i == 2) {
                        loadCoverUrl(tempCoverUrl, smallImageView);
                    }
                }
                showDefaultCovers(count);
            } else {
                showDefaultCovers(0);
            }
        }
    }

    /**
     * Shows the default cover in the views that the first count covers leave empty.
     */
    private void showDefaultCovers(int count) {
        ImageView[] views = {largeImageView, middleImageView, smallImageView};
        for (int i = count; i < views.length; i++) {
            views[i].setImageResource(R.drawable.ic_book_default);
            // Dropping the cached URL matters: the view now shows the default image, so a later
            // load of the same URL into it must not be skipped.
            coverUrls.remove(views[i]);
        }
    }

    private void loadBookCover(Book book, ImageView imageView) {
        try {
            String coverUrl = book.getGenericBookCoverURL();
            // Only a URL equal to the previous load into this image view is skipped.
            String lastCoverUrl = coverUrls.get(imageView);
            if (StringUtil.isEmpty(lastCoverUrl) || !lastCoverUrl.equals(coverUrl)) {
                ImageLoaderUtil.displayBookImage(coverUrl, book, imageView);
                coverUrls.put(imageView, coverUrl);
            }
        } catch (Exception e) {
            // An exception from reading the URL or starting the load shows the default cover
            // instead.
            imageView.setImageResource(R.drawable.ic_book_default);
        }
    }

    private void loadCoverUrl(String coverUrl, ImageView imageView) {
        try {
            // The CDN form is both loaded and cached, so later comparisons for this view use that
            // form and not the raw URL.
            String cdnUrl = ApiClient.appendUrlForCDN(coverUrl);
            String lastCoverUrl = coverUrls.get(imageView);
            if (StringUtil.isEmpty(lastCoverUrl) || !lastCoverUrl.equals(cdnUrl)) {
                ImageLoaderUtil.displayDefaultImage(cdnUrl, coverUrl, imageView, R.drawable.ic_book_default);
                coverUrls.put(imageView, cdnUrl);
            }
        } catch (Exception e) {
            imageView.setImageResource(R.drawable.ic_book_default);
        }
    }
}
