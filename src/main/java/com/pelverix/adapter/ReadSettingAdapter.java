/*
 * Builds a settings list from five row kinds: plain items, SettingLineItemB, SettingLineItemS,
 * toggles and check items, each bound to its own layout. createViewHolder picks the holder from
 * the data's class. getView applies the current theme to each row view only the first time it is
 * inflated.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.pelverix.R;
import com.pelverix.holder.EmptyViewHolder;
import com.pelverix.holder.PlaceholderViewHolder2;
import com.pelverix.holder.ReadSettingCheckHolder;
import com.pelverix.holder.ReadSettingTextHolder;
import com.pelverix.holder.ReadSettingToggleHolder;
import com.pelverix.model.ReadSettingItem;
import com.pelverix.model.SettingCheckItem;
import com.pelverix.model.SettingLineItemB;
import com.pelverix.model.SettingLineItemS;
import com.pelverix.model.SettingToggleItem;
import com.pelverix.holder.BaseItemViewHolder;
import app.resource.ThemeManager;

public class ReadSettingAdapter extends ItemBaseAdapter {
    public ReadSettingAdapter(Context context) {
        super(context);
    }

    @Override
    protected void initViewTypes() {
        addBind(ReadSettingItem.class, R.layout.item_read_setting);
        addBind(SettingLineItemB.class, R.layout.item_read_setting_b);
        addBind(SettingLineItemS.class, R.layout.item_read_setting_l);
        addBind(SettingToggleItem.class, R.layout.item_read_setting_toggle);
        addBind(SettingCheckItem.class, R.layout.item_read_setting_cb);
    }

    @Override
    protected void onDestroy() {

    }

    @Override
    protected BaseItemViewHolder createViewHolder(View convertView, Context context, int viewType, Object data) {
        // The checks follow the data class. ReadSettingItem, and any class not listed, falls
        // through to ReadSettingTextHolder in the last branch.
        if (data instanceof SettingLineItemB) {
            return new EmptyViewHolder(convertView, context);
        } else if (data instanceof SettingLineItemS) {
            return new PlaceholderViewHolder2(convertView, context);
        } else if (data instanceof SettingToggleItem) {
            return new ReadSettingToggleHolder(convertView, context);
        } else if (data instanceof SettingCheckItem) {
            return new ReadSettingCheckHolder(convertView, context);
        } else {
            return new ReadSettingTextHolder(convertView, context);
        }
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Captured before super.getView fills in view, so only a freshly inflated row is themed; a
        // recycled row was already themed when it was created.
        boolean isNewView = view == null;
        view = super.getView(i, view, viewGroup);
        if (isNewView) {
            ThemeManager.getInstance().apply(view);
        }
        return view;
    }
}
