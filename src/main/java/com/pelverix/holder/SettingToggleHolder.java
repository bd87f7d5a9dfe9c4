/*
 * Binds a titled setting row to a toggle whose state flows both ways. Binding copies the item's
 * check flag into the toggle. A change by the user writes the flag back into the item and then
 * notifies the item of the change, passing the button and this holder's position.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.model.SettingToggleItem;
import com.pelverix.widget.MyToggleButton;

public class SettingToggleHolder extends BaseItemViewHolder implements CompoundButton.OnCheckedChangeListener{

    private TextView titleView;

    private MyToggleButton toggleButton;

    public SettingToggleHolder(View rootView, Context context) {
        super(rootView, context);
    }

    @Override
    protected void onInitViews(View itemView) {
        titleView=findView(R.id.item_setting_title);
        toggleButton=findView(R.id.item_setting_right_toggle);
        toggleButton.setOnCheckedChangeListener(this);
    }

    @Override
    protected void onBindItem() {
        SettingToggleItem item=(SettingToggleItem) getItem().getData();
        titleView.setText(item.getItemTitle());
        // The listener is detached while the checked state is set during binding, so that
        // onCheckedChanged does not send a state-change notification.
        toggleButton.setOnCheckedChangeListener(null);
        toggleButton.setChecked(item.isCheck());
        toggleButton.setOnCheckedChangeListener(this);
    }
    @Override
    protected void onResetViews() {

    }

    @Override
    protected void onRefreshView() {
        // A refresh re-runs the full bind, so it also detaches and reattaches the listener around
        // setChecked.
        onBindItem();
    }

    @Override
    protected void onRecycleItem() {

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SettingToggleItem item=(SettingToggleItem) getItem().getData();
        // The model is updated before notifying, so anything reacting to the notification sees the
        // new value.
        item.setCheck(isChecked);
        getItem().notifyStateChanged(buttonView,position);
    }
}
