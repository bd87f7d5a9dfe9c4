/*
 * Shows one sign-in activity card as an image with rounded corners, loaded from the card's image
 * URL. Only RespSignCard data is bound; other data, and every refresh, leave the image as it was.
 */
package com.pelverix.holder;

import api.ApiClient;
import android.content.Context;
import android.view.View;

import com.core.sdk.utils.ScreenUtil;
import com.pelverix.R;
import com.pelverix.http.resp.RespSignCard;
import com.pelverix.divider.BaseItemHolder;
import com.pelverix.util.ImageLoaderUtil;
import com.pelverix.widget.RoundImageView;

public class SignDetailActiveHolder extends BaseItemHolder{

    private RoundImageView imageView;

    public SignDetailActiveHolder(View rootView, Context context) {
        super(rootView, context);
    }

    @Override
    public void onDestroy() {

    }

    @Override
    protected void onInitViews(View itemView) {
        imageView = findView(R.id.layout_sign_detail_active_item_image);
        // The corner radius is 5 dp converted to pixels for this device, set once when the views
        // are found.
        imageView.setBorderRadius(ScreenUtil.dip2px(itemView.getContext(),5));
    }

    @Override
    protected void onBindItem() {
        Object obj = getItem().getData();
        if(obj instanceof RespSignCard){
            RespSignCard activeCard = (RespSignCard)obj;
            loadImage(activeCard);
        }
    }

    @Override
    protected void onResetViews() {

    }

    @Override
    protected void onRefreshView() {

    }

    @Override
    protected void onRecycleItem() {

    }

    private void loadImage(RespSignCard activeCard){
        try {
            String imgUrl = activeCard.getImg();
            // The CDN form of the URL is loaded, with the raw URL also passed. Any exception while
            // doing so shows the horizontal default image instead.
            ImageLoaderUtil.displayDefaultImage(ApiClient.appendUrlForCDN(imgUrl),imgUrl,imageView,R.drawable.ic_book_default_hor);
        }catch (Exception e){
            imageView.setImageResource(R.drawable.ic_book_default_hor);
        }
    }
}
