/*
 * Binds one book recommendation cell in search results. initViews caches the icon and title views,
 * bindData fills both from a BookItem, and refresh re-applies only the title. Data of any other
 * type leaves the views as they were.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.model.bookdetail.BookItem;
import com.pelverix.util.ImageLoaderUtil;

import api.ApiClient;

public class BookSearchRecommendHolder extends BaseItemViewHolder {
    public BookSearchRecommendHolder(View itemView, Context context) {
        super(itemView, context);
    }

    private ImageView iconView;
    private TextView titleView;

    @Override
    protected void initViews(View view) {
        iconView = (ImageView) findView(R.id.item_book_search_recommend_grid_icon);
        titleView = (TextView) findView(R.id.item_book_search_recommend_grid_title);
    }

    @Override
    protected void bindData() {
        bindTitle();
        bindCover();
    }

    private void bindTitle() {
        // The instanceof check also covers null data, so a non-BookItem entry keeps whatever title
        // the recycled view last showed.
        if (getItem().getData() instanceof BookItem) {
            BookItem item = (BookItem) getItem().getData();
            titleView.setText(item.getTitle());
        }
    }

    private void bindCover() {
        if (getItem().getData() instanceof BookItem) {
            BookItem item = (BookItem) getItem().getData();
            // The cover is loaded only when an image path exists; a recycled cell with no image
            // has its previous bitmap cleared.
            if (StringUtil.isNotEmpty(item.getImg())) {
                // The stored image path goes through ApiClient.appendUrlForCDN before loading, and
                // the BookItem is handed to the loader along with the target view.
                ImageLoaderUtil.displayBookItemImage(ApiClient.appendUrlForCDN(item.getImg()), item, iconView);
            } else {
                iconView.setImageDrawable(null);
            }
        }
    }

    @Override
    protected void unbind() {

    }

    @Override
    protected void refresh() {
        // The cover is not reloaded here, so a refresh keeps the image set by the last bindData.
        bindTitle();
    }

    @Override
    protected void onRecycle() {

    }
}
