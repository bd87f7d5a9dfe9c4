/*
 * Binds a settings row with a title on the left and a value text on the right, both taken from a
 * ReadSettingItem; refresh reruns the bind.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;


import com.pelverix.R;
import com.pelverix.model.ReadSettingItem;

public class ReadSettingTextHolder extends BaseItemViewHolder implements View.OnClickListener {

    private TextView titleView;

    private TextView rightTextView;

    public ReadSettingTextHolder(View view, Context context) {
        super(view, context);
    }

    @Override
    protected void onInitViews(View view) {
        titleView = (TextView) findView(R.id.item_read_setting_title);
        rightTextView = (TextView) findView(R.id.item_read_setting_right_tv);
    }

    @Override
    protected void onBindItem() {
        ReadSettingItem readSettingItem = (ReadSettingItem) getItem().getData();
        // Null data leaves the row's previous text in place.
        if(readSettingItem != null) {
            String title = readSettingItem.getItemTitle();
            titleView.setText(title);
            titleView.setTextColor(getContext().getResources().getColor(R.color.col_353C46));
            //右边内容
            String rightTv = readSettingItem.getRightTv();
            rightTextView.setText(rightTv);

            // A colour of 0 means no override: the right text keeps whatever colour it already
            // had, which on a reused view may be the last item's colour.
            if (0 != readSettingItem.getRightTvColor()) {
                rightTextView.setTextColor(readSettingItem.getRightTvColor());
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

    @Override
    public void onClick(View v) {

    }
}
