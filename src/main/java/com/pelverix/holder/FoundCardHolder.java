/*
 * Binds one card of a horizontal card strip by showing the card's description and loading its icon
 * into a rounded image. It then picks which edge divider to show from the index the parent list
 * assigned. Data that is not a Found leaves the views as they were.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;


import com.core.sdk.utils.ScreenUtil;
import com.pelverix.R;
import com.pelverix.model.Found;
import com.pelverix.util.ImageLoaderUtil;
import com.pelverix.widget.RoundImageView;

public class FoundCardHolder extends AbstractBookItemHolder {

    private RoundImageView coverView;
    private TextView descView;
    private View leftDividerView;
    private View rightDividerView;

    public FoundCardHolder(View view, Context context) {
        super(view, context);
    }

    @Override
    protected void onInitViews(View view) {
        coverView = (RoundImageView) findView(R.id.item_search_fg_card_icon_iv);
        // The 2dp corner radius is converted to pixels for the current screen density.
        coverView.setBorderRadius(ScreenUtil.dip2px(getContext(),2.0F));
        descView = (TextView) findView(R.id.item_search_fg_card_desc_tv);
        leftDividerView = findView(R.id.item_search_fg_card_left_divider);
        rightDividerView = findView(R.id.item_search_fg_card_right_divider);
    }

    @Override
    protected void onBindItem() {
        if (getItem().getData() instanceof Found) {
            Found found= (Found) getItem().getData();
            descView.setText(found.getDesc());
            String imageUrl=found.getIcon();
            String cacheKey="found_"+imageUrl;
            ImageLoaderUtil.displayDefaultImage(imageUrl,cacheKey,coverView, R.drawable.ic_book_default_hor);
            // Both dividers are hidden first so that a recycled view does not keep the previous
            // card's divider; index 0 then shows the left one, index 2 the right one, and index 1
            // neither.
            leftDividerView.setVisibility(View.GONE);
            rightDividerView.setVisibility(View.GONE);
            if (found.getIndex() == 0) {
                leftDividerView.setVisibility(View.VISIBLE);
            } else if (found.getIndex() == 2) {
                rightDividerView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onResetViews() {

    }

    @Override
    protected void onRefreshView() {
        onBindItem();
    }

    @Override
    protected void onRecycleItem() {

    }
}
