/*
 * Binds one message row: splits the item's title at ':' into a tag label and a body, picks an icon
 * and badge color for the tag, and switches to muted colors once ServerMessageStore.isHanded
 * reports the row's message id. onBindItem and onRefreshView both run bindTitle, so a refresh
 * redraws every view from the current item. onInitViews looks the views up once, and it must run
 * before any bind.
 */
package com.pelverix.holder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.ui.holder.BaseViewHolder;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.model.AdvertLocationItem;

import app.message.ServerMessageStore;

/**
 * @Description 消息(标签)列表Holder
 */
public class AdvertLocationViewHolder2 extends BaseViewHolder<AdvertLocationItem, Void> {

    private TextView titleView;
    private TextView labelView;
    private ImageView labelImageView;
    /**
     * Kept from the constructor for the resource lookups in bindTitle and colorForTag.
     */
    private Context context;

    public AdvertLocationViewHolder2(View itemView, Context context) {
        super(itemView, context);
        this.context = context;
    }

    @Override
    protected void onResetViews() {

    }

    @Override
    protected void onBindItem() {

        bindTitle();

    }

    @Override
    protected void onInitViews(View view) {

        titleView = (TextView) this.find(R.id.item_mc_list_title);
        labelView = (TextView) this.find(R.id.item_mc_list_label_title);
        labelImageView= (ImageView) this.find(R.id.item_mc_list_label_img);

    }

    void bindTitle(){
        // The data is cast without a type check, so every item bound here must carry
        // AdvertLocationItem data.
        AdvertLocationItem advertLocationItem = (AdvertLocationItem) this.getItem().getData();

        String title = advertLocationItem.getTitle();

        String labelTitle = "";
        String yittle = title;

        // A title without ':' has no label and is shown whole.
        if(StringUtil.isNotEmpty(title) && title.contains(":")){
            // The label is the text before the first ':' and the body is the text after the last
            // one, e.g. "公告:a:b" gives label "公告" and body "b"; any middle segments are dropped.
            labelTitle = title.substring(0,title.indexOf(":"));
            yittle = title.substring(title.lastIndexOf(":")+1);
        }
        titleView.setText(yittle);
        labelView.setText(labelTitle);
        //设置小红点的颜色和背景图片
        GradientDrawable myGrad = (GradientDrawable)labelImageView.getBackground();
        // The tag is read back from the label view rather than from the title; an unparsed
        // title gives an empty label.
        String labelTitle1 = labelView.getText().toString().trim();
        labelImageView.setImageResource(iconForTag(labelTitle1));
        // For a handled message, the title and badge share one muted color whatever the tag is,
        // and the label gets a fixed grey.
        if(ServerMessageStore.isHanded(advertLocationItem.getMsgId())){
            labelView.setTextColor(Color.parseColor("#848484"));
            titleView.setTextColor(context.getResources().getColor(R.color.col_mc_item_hand));
            myGrad.setColor(context.getResources().getColor(R.color.col_mc_item_hand));
        }else{
            labelView.setTextColor(Color.parseColor("#5a5a5a"));
            titleView.setTextColor(Color.parseColor("#848484"));
            // With an empty label the badge color is not set, so it keeps whatever color it last
            // had.
            if (StringUtil.isNotEmpty(labelTitle1)){
                myGrad.setColor(colorForTag(labelTitle1));
            }
        }

    }

    /**
     * Maps a tag to a color resource by exact, case-sensitive match. Two pairs of tags share a
     * color. Any other string falls back to the same color as "新书".
     */
    private int colorForTag(String txt) {
        if (txt.equals("新书")) {
            return context.getResources().getColor(R.color.col_mc_item_new_book);
        } else if (txt.equals("重磅")) {
            return context.getResources().getColor(R.color.col_mc_item_heavy);
        } else if (txt.equals("限免") || txt.equals("免费")) {
            return context.getResources().getColor(R.color.col_mc_item_free_limit);
        } else if (txt.equals("公告")) {
            return context.getResources().getColor(R.color.col_mc_item_notice);
        } else if (txt.equals("活动")) {
            return context.getResources().getColor(R.color.col_mc_item_campaign);
        } else if (txt.equals("推广")) {
            return context.getResources().getColor(R.color.col_mc_item_extend);
        } else if (txt.equals("热门") || txt.equals("HOT")) {
            return context.getResources().getColor(R.color.col_mc_item_hot);
        } else {
            return context.getResources().getColor(R.color.col_mc_item_new_book);
        }
    }

    /**
     * Picks the icon for a tag, using the same tag set and the same fallback as colorForTag. It
     * also runs for an empty label, which gets the default icon.
     */
    private int iconForTag(String txt){
        int resId=R.drawable.icon_msg_new_bk;

        if(txt.equals("新书")){
            resId=R.drawable.icon_msg_new_bk;
        }else if(txt.equals("重磅")){
            resId=R.drawable.icon_msg_heavy;
        }else if(txt.equals("限免") || txt.equals("免费")){
            resId=R.drawable.icon_msg_firm_limit;
        }else if(txt.equals("公告")){
            resId=R.drawable.icon_msg_notice;
        }else if(txt.equals("活动")){
            resId=R.drawable.icon_msg_campaign;
        }else if(txt.equals("推广")){
            resId=R.drawable.icon_msg_extend;
        }else if(txt.equals("热门") || txt.equals("HOT")){
            resId=R.drawable.icon_msg_hot;
        }

        return resId;
    }

    @Override
    protected void onRecycleItem() {

    }

    @Override
    protected void onRefreshView() {
        // Rebinds everything, so a change in handled state shows up on refresh.
        bindTitle();
    }

    @Override
    protected void onDestroy() {

    }


}
