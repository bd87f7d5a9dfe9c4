/*
 * Binds a community home-page post card with a name and a rounded CDN icon from a
 * CommunityHomePageItem. bindName also gives the card root a fresh white rounded background. A
 * refresh therefore rebuilds the background and text but does not reload the icon. Data of any
 * other type leaves the row untouched.
 */
package com.pelverix.holder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.model.CommunityHomePageItem;
import com.pelverix.util.ImageLoaderUtil;
import com.pelverix.widget.RoundImageView;

public class CommunityPostHolder extends AbstractBookItemHolder
{

    private RoundImageView postIcon;

    private TextView postDesc;

    private LinearLayout postRootView;

    public CommunityPostHolder(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    protected void onInitViews(View itemView) {
        postIcon=findView(R.id.item_community_hp_post_icon);
        // The 2dp corner matches the card background radius in createRoundedBackground.
        postIcon.setBorderRadius(ScreenUtil.dip2px(getContext(),2));
        postDesc=findView(R.id.item_community_hp_post_desc);
        postRootView=findView(R.id.item_community_hp_post_root_view);
    }


    /**
     * Builds a white rectangle with 2dp rounded corners. A new
     * drawable is made on every bind, so rows share no drawable state.
     */
    private Drawable createRoundedBackground() {
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setColor(Color.WHITE);
        gd.setCornerRadius(ScreenUtil.dip2px(getContext(),2));
        return gd;
    }

    @Override
    protected void onBindItem() {
        bindName();
        bindIcon();
    }

    private void bindName(){
        Object o=getItem().getData();
        if (o instanceof CommunityHomePageItem){
            // The background is replaced only when the data is a CommunityHomePageItem; otherwise
            // the root keeps whatever background it already had.
            postRootView.setBackgroundDrawable(createRoundedBackground());
            CommunityHomePageItem communityHomePageItem= (CommunityHomePageItem) o;
            postDesc.setText(communityHomePageItem.getName());
        }
    }

    private void bindIcon(){
        Object o=getItem().getData();
        if (o instanceof CommunityHomePageItem){
            CommunityHomePageItem communityHomePageItem= (CommunityHomePageItem) o;
            // When img is empty, no load starts and the icon view keeps its current image.
            if(StringUtil.isNotEmpty(communityHomePageItem.getImg())){
                ImageLoaderUtil.displayCdnImage(communityHomePageItem.getImg(),postIcon);
            }

        }
    }

    @Override
    protected void onResetViews() {

    }

    @Override
    protected void onRefreshView() {
        bindName();
    }

    @Override
    protected void onDestroy() {

    }
}
