/*
 * Binds a message center row: title, a shortened date, optional body text and an icon. The text
 * colors and the status dot depend on whether MessageListTask.isReaded reports the message id.
 * Binding also marks the item through setStatistic. onBindItem binds the text and loads the icon,
 * while onRefreshView rebinds only the text, so a change in read state recolors the row without
 * reloading the icon.
 */
package com.pelverix.holder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.model.MsgItem;
import com.pelverix.util.ImageLoaderUtil;

import app.message.MessageListTask;

/**
 * 新版 消息中心
 */
public class MsgCenterViewHolder extends BaseItemViewHolder {


    public MsgCenterViewHolder(View itemView, Context context) {
        super(itemView, context);
    }

    // 声明组件
    private ImageView statusView;//消息状态(阅读与未读)
    private TextView titleView;//消息标题
    private TextView dateView;//消息日期
    private ImageView iconView;//消息图标
    private TextView descView;//消息正文内容
    @Override
    protected void onBindItem() {
        bindMsgItem();
        loadIcon();
    }

    @Override
    protected void onInitViews(View itemView) {
        statusView= (ImageView) find(R.id.item_msg_center_list_new_msg_status_iv);//消息状态(阅读与未读)
        titleView= (TextView) find(R.id.item_msg_center_list_new_msg_title_tv);//消息标题
        dateView= (TextView) find(R.id.item_msg_center_list_new_msg_date_tv);//消息日期
        iconView= (ImageView) find(R.id.item_msg_center_list_new_msg_icon_iv);//消息图标
        descView= (TextView) find(R.id.item_msg_center_list_new_msg_desc_tv);

    }

    @Override
    protected void onResetViews() {

    }

    @Override
    protected void onRefreshView() {
        bindMsgItem();
    }

    @Override
    protected void onDestroy() {

    }

    /**加载数据*/
    private void bindMsgItem(){
        MsgItem msgItem= (MsgItem) getItem().getData();
        if(msgItem!=null){
            // The flag is set on the first bind; later binds leave it set.
            if(!msgItem.isStatistic()){
                msgItem.setStatistic(true);
            }
            String title=msgItem.getTitle();
            titleView.setText(title);

            String dataTime=msgItem.getDateTime();
            // When the date is empty the date view is not updated and keeps its previous text.
            if(StringUtil.isNotEmpty(dataTime)){
                try {
                    // Keeps the text from two characters before the last '-' up to the last ':',
                    // e.g. "aa-bb cc:dd:ee" gives "aa-bb cc:dd".
                    String show=dataTime.substring(dataTime.lastIndexOf("-")-2,dataTime.lastIndexOf(":"));
                    dateView.setText(show);
                } catch (Exception e) {
                    dateView.setText(dataTime);
                    e.printStackTrace();
                }
            }
            String desc=msgItem.getContent();
            // Empty content hides the body view entirely.
            if(StringUtil.isEmpty(desc)){
                descView.setVisibility(View.GONE);
            }else{
                descView.setVisibility(View.VISIBLE);
                descView.setText(desc);
            }
            int col1=getColor(R.color.col_353C46);
            int col2=getColor(R.color.col_919191);
            // Read messages get the muted color and the read-style dot; unread ones get the darker
            // color and the other dot.
            if(MessageListTask.isReaded(msgItem.getId())){
                titleView.setTextColor(col2);
                dateView.setTextColor(col2);
                descView.setTextColor(col2);
                statusView.setBackgroundDrawable(getDrawable(R.drawable.sh_msg_center_status_bg_r));
            }else{
                titleView.setTextColor(col1);
                dateView.setTextColor(col1);
                descView.setTextColor(col1);
                statusView.setBackgroundDrawable(getDrawable(R.drawable.sh_msg_center_status_bg_n));
            }
        }
    }

    /**消息图标*/
    private void loadIcon(){
        MsgItem msgItem= (MsgItem) item.getData();
        if(msgItem!=null){
            String imgUrl = msgItem.getImg();
            // With an empty URL nothing is loaded, so a recycled row keeps its previous icon;
            // ic_advert_default is the loader's fallback.
            if(StringUtil.isNotEmpty(imgUrl)){
                ImageLoaderUtil.loadImage(imgUrl,iconView,R.drawable.ic_advert_default);
            }

        }
    }

    private Drawable getDrawable(int resId){
        return getMyContext().getResources().getDrawable(resId);
    }

    private int getColor(int colId){
        return getMyContext().getResources().getColor(colId);
    }
}
