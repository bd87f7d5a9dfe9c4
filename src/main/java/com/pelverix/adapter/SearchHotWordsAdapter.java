/*
 * Item adapter that shows SearchHotWordsItem entries with item_book_search_hot_key_layout, each
 * bound by a SearchHotWordViewHolder.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;


import com.pelverix.R;
import com.pelverix.holder.SearchHotWordViewHolder;
import com.pelverix.model.SearchHotWordsItem;
import com.pelverix.holder.BaseItemViewHolder;

/**
 * 功能描述:搜索热词的adapter
 */
public class SearchHotWordsAdapter extends ItemBaseAdapter {

	public SearchHotWordsAdapter(Context context) {
		super(context);
	}

	@Override
	protected void initViewTypes() {
		addViewType(SearchHotWordsItem.class, R.layout.item_book_search_hot_key_layout);
	}

	/**
	 * Position and data are not consulted; with one registered type, every row gets a
	 * SearchHotWordViewHolder.
	 */
	@Override
	protected BaseItemViewHolder onCreateItemHolder(View convertView, Context context, int position, Object data) {
		return new SearchHotWordViewHolder(convertView, context);
	}

	@Override
	protected void onDestroy() {

	}
}
