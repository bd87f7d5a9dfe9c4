/*
 * Shows one sign-in card as a title and an image loaded from the card's URL. Only RespSignCard
 * data is bound; other data, and every refresh, leave both views as the previous item left them.
 */
package com.pelverix.holder;

import api.ApiClient;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.http.resp.RespSignCard;
import com.pelverix.divider.BaseItemHolder;
import com.pelverix.util.ImageLoaderUtil;

public class SignDetailCardHolder extends BaseItemHolder {

    private TextView titleView;

    private ImageView imageView;

    public SignDetailCardHolder(View rootView, Context context) {
        super(rootView, context);

    }

    @Override
    protected void onInitViews(View itemView) {
        titleView = findView(R.id.item_sign_detail_card_list_title);
        imageView = findView(R.id.item_sign_detail_card_list_img);
    }

    @Override
    protected void onBindItem() {
        Object obj = getItem().getData();
        if (obj instanceof RespSignCard) {
            RespSignCard signCard = (RespSignCard) obj;
            // The title is set before the image load, so it still shows if loading throws.
            titleView.setText(signCard.getTitle());
            loadImage(signCard);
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

    @Override
    public void onDestroy() {

    }

    private void loadImage(RespSignCard signCard) {
        try {
            String imgUrl = signCard.getImg();
            // The CDN form of the URL is loaded, with the raw URL also passed. Any exception shows
            // the horizontal default image instead.
            ImageLoaderUtil.displayDefaultImage(ApiClient.appendUrlForCDN(imgUrl), imgUrl, imageView, R.drawable.ic_book_default_hor);
        } catch (Exception e) {
            imageView.setImageResource(R.drawable.ic_book_default_hor);
        }
    }
}
