/*
 * Binds a settings row with a title and a toggle switch backed by a SettingToggleItem. Binding
 * copies the item's checked flag into the switch. A change made by the user is written back into
 * the item and reported through the item's click dispatch with this holder's position.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;


import com.pelverix.R;
import com.pelverix.model.SettingToggleItem;
import com.pelverix.widget.MyToggleButton;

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
        // Registered here so that user toggles are reported; binding removes it briefly, as the
        // comment below explains.
        toggleView.setOnCheckedChangeListener(this);
    }

    @Override
    protected void onBindItem() {
        SettingToggleItem settingToggleItem = (SettingToggleItem) getItem().getData();
        titleView.setText(settingToggleItem.getItemTitle());
        // The listener is detached while the checked state is set during binding, so that
        // onCheckedChanged does not dispatch a click.
        toggleView.setOnCheckedChangeListener(null);
        toggleView.setChecked(settingToggleItem.isCheck());
        toggleView.setOnCheckedChangeListener(this);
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

    /**
     * The model is updated before dispatching, so a click handler that reads the item sees the new
     * checked value.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        ((SettingToggleItem) getItem().getData()).setCheck(isChecked);
        getItem().dispatchClick(buttonView,position);
    }
}
