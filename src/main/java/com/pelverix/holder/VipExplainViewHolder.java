/*
 * Fills a title, a description and an image from a VipPermissonItem. The holder has no state, only
 * onBindItem writes the views, and a null item leaves whatever the views last showed.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.model.VipPermissonItem;

public class VipExplainViewHolder extends BaseViewHolder<VipPermissonItem, Void>{

    private TextView titleView,descView;

    private ImageView imageView;

    public VipExplainViewHolder(View rootView, Context context) {
        super(rootView, context);
    }

    @Override
    protected void onInitViews(View rootView) {
        titleView=find(R.id.item_vip_explain_title);
        descView=find(R.id.item_vip_explain_desc);
        imageView=find(R.id.item_vip_explain_image);
    }

    @Override
    protected void onBindItem() {
        VipPermissonItem item= getItem().getData();
        if(item!=null){
            titleView.setText(item.getTitle());
            descView.setText(item.getDesc());
            // getImgId is passed straight to setImageResource, so it must be a drawable resource
            // id.
            imageView.setImageResource(item.getImgId());
        }
    }

    @Override
    protected void onResetViews() {

    }

    @Override
    protected void onRecycleItem() {

    }

    @Override
    protected void onRefreshView() {

    }

    @Override
    protected void onDestroy() {

    }
}
