/*
 * Lists Special objects, inflating item_book_special_list for each one and wrapping it in a
 * SpecialListHolder. Its single view type is registered from the constructor.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.SpecialListHolder;
import com.pelverix.model.Special;

public class BookSpecialListAdapter extends MyBaseAdapter<Special, Void> {

	public BookSpecialListAdapter(Context context) {
		super(context);
		// Called right after super so that the Special view type is registered before the adapter
		// is given any data.
		onInitViewType();
	}

	@Override
	protected void onInitViewType() {
		addViewType(Special.class, R.layout.item_book_special_list);
	}

	@Override
	protected BaseViewHolder<Special, Void> onCreateViewHolder(View convertView, Context context) {
		return new SpecialListHolder(convertView, context);
	}

	@Override
	protected void onDestory() {
		
	}

}
