/*
 * Binds a settings row that shows only the title of a SettingItem. The data is cast without a null
 * check, so other data fails the cast, and a refresh simply reruns the bind.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;


import com.pelverix.R;
import com.pelverix.model.SettingItem;

public class SettingItemHolder extends BaseItemViewHolder {
    private TextView titleView;

    public SettingItemHolder(View view, Context context) {
        super(view, context);
    }

    @Override
    protected void onInitViews(View view) {
        titleView = (TextView) findView(R.id.item_setting_title);
    }

    @Override
    protected void onBindItem() {
        SettingItem settingItem = (SettingItem) getItem().getData();
        titleView.setText(settingItem.getItemTitle());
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
