/*
 * Binds one award record row: gift icon, gift name, the giver's nickname with a fixed suffix, and
 * how long ago the award happened. Both bind helpers ignore data that is not an AwardRecordItem,
 * so the views keep what they showed before. refreshView redraws only the text and leaves the icon
 * as loaded.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.core.sdk.ui.imageview.CircleImageView;
import com.core.sdk.utils.DateUtil;
import com.pelverix.R;
import com.pelverix.model.AwardRecordItem;
import com.pelverix.util.ImageLoaderUtil;
import com.pelverix.util.TimeAgoUtil;

public class AwardRecordViewHolder extends BaseItemViewHolder {
    public AwardRecordViewHolder(View itemView, Context context) {
        super(itemView, context);
    }

    private CircleImageView iconView;

    private TextView nameView;

    private TextView descView;

    private TextView timeView;

    private TextView dividerView;

    @Override
    protected void initViews(View rootView) {
        iconView = (CircleImageView) findView(R.id.item_award_gift_icon);
        nameView = (TextView) findView(R.id.item_award_gift_name);
        descView = (TextView) findView(R.id.item_award_gift_desc);
        timeView = (TextView) findView(R.id.item_award_gift_time);
        dividerView = (TextView) findView(R.id.item_award_gift_divider);
    }

    @Override
    protected void bindItem() {
        bindText();
        bindIcon();
    }

    private void bindText() {
        // Hidden on every text bind, whatever the data, so a recycled row never shows the divider.
        dividerView.setVisibility(View.GONE);
        Object data = getItem().getData();
        if (data instanceof AwardRecordItem) {
            AwardRecordItem item = (AwardRecordItem) data;

            nameView.setText(item.getGiftName());
            descView.setText(item.getNickName() + " 打赏");
            // The award time string is parsed with the pattern below into milliseconds, and
            // TimeAgoUtil turns that into relative text.
            timeView.setText(TimeAgoUtil.formatTimeAgo(DateUtil.getMillonsByDateStr(item.getAwardTime(),
                    "yyyy-MM-dd HH:mm:ss")));
        }
    }

    private void bindIcon() {
        Object data = getItem().getData();
        if (data instanceof AwardRecordItem) {
            AwardRecordItem item = (AwardRecordItem) data;
            ImageLoaderUtil.displayCdnImage(item.getGiftIcon(), iconView);
        }
    }

    @Override
    protected void recycleItem() {

    }

    @Override
    protected void refreshView() {
        // Only the text is redrawn here; the icon keeps the image it already loaded.
        bindText();
    }

    @Override
    protected void destroy() {

    }
}
