/*
 * Displays one StringItem string in a single text view. Bind and refresh share bindText, and
 * onDestroy clears the view reference, so destroy must come last.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.model.StringItem;

public class SearchViewHolder extends BaseViewHolder<StringItem, Void> {

	TextView searchView;

	public SearchViewHolder(View itemView, Context context) {
		super(itemView, context);
	}

	@Override
	protected void onInitViews(View itemView) {
		searchView = (TextView) find(R.id.item_book_search_tv);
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
		searchView = null;
	}

	private void bindText() {
		// Reads getStr() straight from getData() with no null check, so an item must carry data
		// before it is bound.
		String text = getItem().getData().getStr();
		searchView.setText(text);
	}
}
