/*
 * Builds a settings list from plain setting rows, toggle rows and two kinds of line items, each
 * bound to its own layout. The row holder is picked from the data's class.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.pelverix.R;
import com.pelverix.holder.BlankViewHolder2;
import com.pelverix.holder.SettingItemHolder;
import com.pelverix.holder.SettingToggleHolder;
import com.pelverix.holder.SpaceViewHolder;
import com.pelverix.model.SettingItem;
import com.pelverix.model.SettingLineItemB;
import com.pelverix.model.SettingLineItemS;
import com.pelverix.model.SettingToggleItem;
import com.pelverix.holder.BaseItemViewHolder;

/**
 * 设置listview
 * 
 */
public class SettingAdapter extends ItemBaseAdapter {



	public SettingAdapter(Context context) {
		super(context);
	}

	@Override
	protected void initViewTypes() {
		addBind(SettingItem.class, R.layout.item_setting);
		addBind(SettingToggleItem.class, R.layout.item_setting_toggle);
		addBind(SettingLineItemB.class, R.layout.item_setting_line_b);
		addBind(SettingLineItemS.class, R.layout.item_setting_line_s);
	}

	@Override
	protected void onDestroy() {

	}

	@Override
	protected BaseItemViewHolder createViewHolder(View convertView,Context context, int viewType, Object data) {
		// SettingLineItemB gets a BlankViewHolder2 and SettingLineItemS gets a SpaceViewHolder.
		// SettingItem, and any other class, falls through to SettingItemHolder at the end.
		if(data instanceof  SettingLineItemB){
			return new BlankViewHolder2(convertView,context);
		}else if(data instanceof  SettingLineItemS){
			return new SpaceViewHolder(convertView,context);
		}else if(data instanceof  SettingToggleItem){
			return new SettingToggleHolder(convertView,context);
		}
		return new SettingItemHolder(convertView, context);
	}
}
