/*
 * Item adapter that shows Book entries with item_bfr_add_layout and binds each one through a
 * RecommendBookViewHolder.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;


import com.pelverix.R;
import com.pelverix.holder.RecommendBookViewHolder;
import com.pelverix.model.Book;
import com.pelverix.holder.BaseItemViewHolder;

public class BookShelfAddAdapter extends ItemBaseAdapter {

	public BookShelfAddAdapter(Context context) {
		super(context);
	}

	@Override
	protected void initViewTypes(){
		addViewType(Book.class, R.layout.item_bfr_add_layout);
	}

	/**
	 * Position and data are not consulted, since Book is the only registered type.
	 */
	@Override
	protected BaseItemViewHolder onCreateItemHolder(View convertView,Context context,int position,Object data){
		return new RecommendBookViewHolder(convertView,context);
	}

	@Override
	protected void onDestroy() {

	}
}
