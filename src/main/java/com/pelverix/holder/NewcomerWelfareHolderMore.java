/*
 * Binds a "more welfare" row: title, description, an optional icon and a fixed 去看看 button on a
 * blue pill. bindText and bindImage use the views found by initView, so it must run first.
 * dataChanged always returns true, so every bind rewrites the row.
 */
package com.pelverix.holder;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.model.NewWelfareItemMore;
import com.pelverix.util.ImageLoaderUtil;

public class NewcomerWelfareHolderMore extends HotHolderBase<NewWelfareItemMore> {


    private ImageView ivIcon;
    private TextView tvName;
    private TextView tvStatus;
    private TextView tvRewardDetail;

    @Override
    public void initView(View view) {
        this.ivIcon=(ImageView) view.findViewById(R.id.item_new_welfare_icon_more);
        this.tvName=(TextView) view.findViewById(R.id.item_new_welfare_name_tv_more);
        this.tvStatus=(TextView) view.findViewById(R.id.item_new_welfare_status_tv_more);
        this.tvRewardDetail=(TextView) view.findViewById(R.id.item_new_welfare_reward_detail_tv_more);
    }

    @Override
    public void bindText() {
        NewWelfareItemMore data=this.getData();
        this.tvName.setText(data.getTitle());

        this.tvRewardDetail.setText(data.getDesc());

        this.tvStatus.setText("去看看");

        // getWelfareDrawable is called with false here, so the fill is #529bff; true would give
        // #919191.
        this.tvStatus.setBackgroundDrawable(getWelfareDrawable(false));

    }

    @Override
    public boolean dataChanged(NewWelfareItemMore newData) {
        return true;
    }

    @Override
    public void bindImage() {
        NewWelfareItemMore data=this.getData();
        // The icon is loaded only when its URL is non-empty; otherwise the view keeps whatever
        // image it already had.
        if(StringUtil.isNotEmpty(data.getIcon())){
            ImageLoaderUtil.displayPubImage(data.getIcon(), ivIcon, R.drawable.ic_advert_default);
        }
    }

    private Drawable getWelfareDrawable(boolean isGQ){
        GradientDrawable dr=new GradientDrawable();
        // The 13dp corner radius is converted to pixels with the name view's context.
        dr.setCornerRadius(ScreenUtil.dip2px(tvName.getContext(), 13));
        dr.setColor(isGQ?Color.parseColor("#919191"):Color.parseColor("#529bff"));
        return dr;
    }
}
