/*
 * Binds a settings row showing a title and a check mark. A checked row shows the mark and tints
 * the title, using a different tint when the theme name is night. Refresh reruns the bind.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;


import com.pelverix.R;
import com.pelverix.model.SettingCheckItem;
import app.resource.ThemeManager;

public class ReadSettingCheckHolder extends BaseItemViewHolder {
    private TextView titleView;
    private ImageView checkView;

    public ReadSettingCheckHolder(View view, Context context) {
        super(view, context);
    }

    @Override
    protected void onInitViews(View view) {
        titleView = (TextView) findView(R.id.item_read_setting_title);
        checkView = (ImageView) findView(R.id.item_read_setting_right_check);
    }

    @Override
    protected void onBindItem() {
        SettingCheckItem settingCheckItem = (SettingCheckItem) getItem().getData();
        titleView.setText(settingCheckItem.getItemTitle());
        // The default colour is applied on every bind before the checked branch, so an unchecked
        // row reused from a checked one loses the tint.
        titleView.setTextColor(getContext().getResources().getColor(R.color.col_353C46));
        if (settingCheckItem.isCheck()) {
            checkView.setVisibility(View.VISIBLE);

            if (ThemeManager.getInstance().getThemeName().equals("night")) {
                titleView.setTextColor(getContext().getResources().getColor(R.color.col_2f4a74));
            } else {
                titleView.setTextColor(getContext().getResources().getColor(R.color.col_529bff));
            }
        } else {
            // GONE removes the check mark's space when the row is unchecked.
            checkView.setVisibility(View.GONE);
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
