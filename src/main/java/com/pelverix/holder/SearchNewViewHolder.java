/*
 * Shows one StringItem string in a text view. Bind and refresh both call bindText, and onDestroy
 * nulls the view, so binds must not follow it.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.model.StringItem;

public class SearchNewViewHolder extends BaseViewHolder<StringItem, Void> {

	TextView newView;

	public SearchNewViewHolder(View itemView, Context context) {
		super(itemView, context);
	}

	@Override
	protected void onInitViews(View itemView) {
		newView = (TextView) find(R.id.item_book_search_new_tv);
	}

	@Override
	protected void onBindItem() {
		bindText();
	}

	@Override
	protected void onResetViews() {

	}

	@Override
	protected void onRecycleItem() {

	}

	@Override
	protected void onRefreshView() {
		bindText();
	}

	@Override
	protected void onDestroy() {
		newView = null;
	}

	private void bindText() {
		// The data must be non-null here; unlike the BaseItemViewHolder-based holders, there is no
		// type or null check.
		String text = getItem().getData().getStr();
		newView.setText(text);
	}
}
