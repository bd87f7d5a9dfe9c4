/*
 * Binds a gift row: icon, name and a coin count with a fixed suffix. Both bind helpers skip data
 * that is not a GiftItem. refreshView redraws only the text, and recycleItem clears the icon
 * bitmap.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.model.GiftItem;
import com.pelverix.util.ImageLoaderUtil;

public class GiftViewHolder extends AbstractBookItemHolder {

    private TextView nameView;

    private TextView coinView;

    private ImageView iconView;

    public GiftViewHolder(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    protected void initViews(View rootView) {
        iconView = (ImageView) findView(R.id.item_br_award_icon);
        nameView = (TextView) findView(R.id.item_br_award_name);
        coinView = (TextView) findView(R.id.item_br_award_coin_num);
    }

    @Override
    protected void bindItem() {
        bindText();
        bindIcon();
    }

    @Override
    protected void recycleItem() {
        try {
            // Clears the recycled row's old icon. Any exception here is printed and ignored, so
            // recycling continues.
            iconView.setImageBitmap(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void refreshView() {
        bindText();
    }

    private void bindText() {
        if (getItem().getData() instanceof GiftItem) {
            GiftItem giftItem=(GiftItem) getItem().getData();

            nameView.setText(giftItem.getName());
            // %d takes an integral value; a count of 5 becomes "5" followed by the suffix.
            coinView.setText(String.format("%d金币",giftItem.getCoinNum()));
        }
    }

    private void bindIcon() {
       if(getItem().getData() instanceof GiftItem){
           GiftItem giftItem=(GiftItem) getItem().getData();
           ImageLoaderUtil.displayCdnImage(giftItem.getIcon(),iconView);
       }
    }

    @Override
    protected void destroy() {

    }
}
