/*
 * Lists PayType options in item_pay_type_r1 rows, each shown through a PayTypeHolder typed with
 * ToggleState as the second type parameter. Unlike BookSpecialListAdapter, the constructor does
 * not call onInitViewType itself.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.PayTypeHolder;
import com.pelverix.holder.ToggleState;
import com.pelverix.model.PayType;

public class PayTypeAdapter2 extends MyBaseAdapter<PayType, ToggleState> {

	public PayTypeAdapter2(Context context) {
		super(context);
	}

	@Override
	protected void onInitViewType() {
		addViewType(PayType.class, R.layout.item_pay_type_r1);
	}

	@Override
	protected BaseViewHolder<PayType, ToggleState> onCreateViewHolder(
			View convertView, Context context) {
		return new PayTypeHolder(convertView, context);
	}

	@Override
	protected void onDestory() {

	}
}
