/*
 * Binds a Bookmark into a list row showing its title, a relative modification time, a description
 * and an optional divider; refreshItem simply rebinds everything.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.core.sdk.utils.NumberUtil;
import com.pelverix.R;
import com.pelverix.model.Bookmark;
import com.pelverix.util.TimeAgoUtil;


/**
 * 书籤
 */
public class BookmarkViewHolder extends BaseItemViewHolder {

    TextView titleView;
    TextView descView;
    TextView timeView;
    TextView dividerView;

    public BookmarkViewHolder(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    protected void bindViews(View itemView) {
        titleView = (TextView) findView(R.id.item_book_mark_title_tv);
        descView = (TextView) findView(R.id.item_book_mark_desc_tv);
        timeView= (TextView) findView(R.id.item_book_mark_time_tv);
        dividerView=(TextView)findView(R.id.item_book_mark_divider);
    }

    @Override
    protected void bindItem() {
        Bookmark bookmark = (Bookmark) getItem().getData();
        String title = bookmark.getTitle();
        titleView.setText(title);
        long time=bookmark.getLastModifyTime();
        // A time of 0 or less hides the time view instead of formatting it.
        if (time>0){
            timeView.setText(TimeAgoUtil.formatTimeAgo(time));
        }else {
            timeView.setVisibility(View.GONE);
        }
        String desc = bookmark.getDescStr();
        // With no description text, the row shows "~", then the bookmark's scale formatted by
        // NumberUtil, then "%".
        if (desc == null || desc.trim().length() <= 0){
            String scale = NumberUtil.formatNumber(bookmark.getScale()) + "%";
            desc = "~" + scale;
        }else{
            // Full-width spaces are removed, and each text match of the img pattern is replaced by
            // the 【插图】 marker and a line break.
            desc=desc.replace("\u3000","");
            desc = desc.replaceAll("<img.*src=(.*?)[^>]*?>", "【插图】\n");
        }

        descView.setText(desc);

        // The divider is shown or hidden on every bind, so a reused view matches its bookmark.
        if (!bookmark.isShowDivider()){
            dividerView.setVisibility(View.GONE);
        }else {
            dividerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void recycleItem() {

    }

    @Override
    protected void refreshItem() {
        bindItem();
    }

    @Override
    protected void resetViews() {
        titleView = null;
    }
}
