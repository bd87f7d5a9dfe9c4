/*
 * Shows the image of a KeyWordSearchQuery as a banner in the search list. Binding and refresh both
 * call loadBanner, which does nothing for other data types or for an empty image path.
 */
package com.pelverix.holder;

import api.ApiClient;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.model.KeyWordSearchQuery;
import com.pelverix.util.ImageLoaderUtil;

public class SearchBannerHolder extends BaseItemViewHolder{

    private ImageView bannerView;

    public SearchBannerHolder(View parentView, Context context) {
        super(parentView, context);
    }

    @Override
    protected void initViews(View rootView) {
        bannerView = (ImageView) findView(R.id.item_book_search_banner_iv);
    }


    @Override
    protected void onBindItem() {
        loadBanner();
    }

    private void loadBanner(){
        if ((getItem().getData() instanceof KeyWordSearchQuery)) {
            KeyWordSearchQuery user = (KeyWordSearchQuery) getItem().getData();

            if(!StringUtil.isEmpty(user.getImg())){
                // The stored path is expanded to a full CDN address before it goes to the image
                // loader.
                ImageLoaderUtil.displayCdnImage(ApiClient.appendUrlForCDN(user.getImg()), bannerView);
            }
        }
    }


    @Override
    protected void onRecycleItem() {

    }

    @Override
    protected void onRefreshView() {
        loadBanner();
    }

    @Override
    protected void onDestroyItem() {

    }
}
