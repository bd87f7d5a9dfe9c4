/*
 * Item adapter that mixes six data classes in one list. It registers a separate layout for each
 * class and picks the holder from the runtime class of each row's data.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;


import com.pelverix.R;
import com.pelverix.holder.BlankViewHolder;
import com.pelverix.holder.PlaceholderViewHolder;
import com.pelverix.holder.SearchLenovoActViewHolder;
import com.pelverix.holder.SearchLenovoBookViewHolder;
import com.pelverix.holder.SearchLenovoLookAllViewHolder;
import com.pelverix.holder.SearchLenovoViewHolder;
import com.pelverix.model.Book;
import com.pelverix.model.Divider_B;
import com.pelverix.model.Divider_S;
import com.pelverix.model.SearchLenovoItem;
import com.pelverix.model.SearchLenovoLookAllLocalItem;
import com.pelverix.model.StringItem;
import com.pelverix.holder.BaseItemViewHolder;

public class SearchLenovoAdapter extends ItemBaseAdapter {

	public SearchLenovoAdapter(Context context) {
		super(context);
	}

	@Override
	protected void initViewTypes() {
		addViewType(Book.class, R.layout.item_book_search_lenovo_book);
		addViewType(SearchLenovoItem.class, R.layout.item_book_search_lenovo_act);
		addViewType(Divider_B.class, R.layout.item_hot_5);
		addViewType(Divider_S.class, R.layout.item_hot_7);
		addViewType(StringItem.class, R.layout.item_book_search_lenovo);
		addViewType(SearchLenovoLookAllLocalItem.class, R.layout.item_book_search_lenovo_look_all);
	}

	/**
	 * Tested in order: Book, then the two other search item classes, then Divider_B and Divider_S;
	 * any other data, StringItem included, gets the holder from the last return.
	 */
	@Override
	protected BaseItemViewHolder onCreateItemHolder(View convertView, Context context, int position, Object data) {
		if(data instanceof Book){
			return  new SearchLenovoBookViewHolder(convertView,context);
		}
		if(data instanceof SearchLenovoItem){
			return new SearchLenovoActViewHolder(convertView,context);
		}
		if(data instanceof SearchLenovoLookAllLocalItem){
			return new SearchLenovoLookAllViewHolder(convertView,context);
		}

		// Divider_B rows get a PlaceholderViewHolder and Divider_S rows a BlankViewHolder, paired
		// with the item_hot_5 and item_hot_7 layouts registered in initViewTypes.
		if(data instanceof Divider_B){
			return new PlaceholderViewHolder(convertView,context);
		}
		if(data instanceof  Divider_S){
			return new BlankViewHolder(convertView,context);
		}
		// Default for StringItem rows and for any data that matches none of the checks above,
		// including null, since instanceof is false for null.
		return new SearchLenovoViewHolder(convertView, context);
	}

	@Override
	protected void onDestroy() {

	}
}
