package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;


import com.pelverix.R;
import com.pelverix.model.SettingToggleItem;
import com.pelverix.widget.MyToggleButton;

/**
 * Settings row with a toggle that writes its state back into the item.
 */
public class ReadSettingToggleHolder extends BaseItemViewHolder implements CompoundButton.OnCheckedChangeListener {
    private TextView titleView;
    private MyToggleButton toggleView;

    public ReadSettingToggleHolder(View view, Context context) {
        super(view, context);
    }

    @Override
    protected void onInitViews(View view) {
        titleView = (TextView) findView(R.id.item_read_setting_title);
        toggleView = (MyToggleButton) findView(R.id.item_read_setting_right_toggle);
        toggleView.setOnCheckedChangeListener(this);
    }

    @Override
    protected void onBindItem() {
        SettingToggleItem settingToggleItem = (SettingToggleItem) getItem().getData();
        titleView.setText(settingToggleItem.getItemTitle());
        // Because the listener is already attached, setting the checked state during binding may
        // trigger onCheckedChanged and dispatch a click.
        toggleView.setChecked(settingToggleItem.isCheck());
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
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        ((SettingToggleItem) getItem().getData()).setCheck(isChecked);
        getItem().dispatchClick(buttonView,position);
    }
}
