/*
 * Binds a community home-page navigation entry, showing the name text and icon from a
 * CommunityHomePageItem and ignoring other data types. A full bind sets both. A refresh rebinds
 * only the name and leaves the icon as it was.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.model.CommunityHomePageItem;
import com.pelverix.util.ImageLoaderUtil;

public class CommunityNavHolder extends AbstractBookItemHolder
{

    private ImageView navIcon;

    private TextView navDesc;

    public CommunityNavHolder(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    protected void onInitViews(View itemView) {
        navIcon=findView(R.id.item_community_hp_nav_icon);
        navDesc=findView(R.id.item_community_hp_nav_desc);
    }

    @Override
    protected void onBindItem() {
        // Each helper rereads and type-checks the item data on its own, so either one can run by
        // itself, as onRefreshView does with bindName.
        bindName();
        bindIcon();
    }

    private void bindName(){
        Object o=getItem().getData();
        if (o instanceof CommunityHomePageItem){
            CommunityHomePageItem communityHomePageItem= (CommunityHomePageItem) o;
            navDesc.setText(communityHomePageItem.getName());
        }
    }

    private void bindIcon(){
        Object o=getItem().getData();
        if (o instanceof CommunityHomePageItem){
            CommunityHomePageItem communityHomePageItem= (CommunityHomePageItem) o;
            if(StringUtil.isNotEmpty(communityHomePageItem.getImg())){
                ImageLoaderUtil.displayCdnImage(communityHomePageItem.getImg(),navIcon);
            }
           // Both sources are applied in order. A non-empty img starts a CDN load, then any resId
           // other than -1 is set on the view. A resId of -1 therefore means there is no local
           // icon.
           if(communityHomePageItem.getResId()!=-1){
                navIcon.setImageResource(communityHomePageItem.getResId());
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
