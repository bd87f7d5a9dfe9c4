/*
 * Item adapter that shows Bookmark entries in one of three layouts chosen by each bookmark's item
 * type, binding all of them through BookmarkViewHolder. getView also applies the current theme to
 * each newly created row view.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;


import com.pelverix.R;
import com.pelverix.holder.BookmarkViewHolder;
import com.pelverix.model.Bookmark;

import java.util.Set;
import com.pelverix.holder.BaseItemViewHolder;
import app.resource.ThemeManager;

public class BookmarkAdapter extends ItemBaseAdapter {

	public BookmarkAdapter(Context context) {
		super(context);
	}

	@Override
	protected void initViewTypes() {
		addViewType(Bookmark.class, R.layout.item_book_mark);
		addViewType(Bookmark.class, R.layout.item_book_mark_b);
		addViewType(Bookmark.class, R.layout.item_book_mark_l);

	}

	@Override
	protected BaseItemViewHolder onCreateItemHolder(View convertView, Context context, int position, Object data) {
		return new BookmarkViewHolder(convertView, context);
	}

	@Override
	protected int getLayoutIdByData(Object data, Set<Integer> layoutSets) {
		// Mapping: type 1 gives item_book_mark_b and type 2 gives item_book_mark_l; type 0, any
		// other value, or non-Bookmark data gives item_book_mark.
		int layoutId = R.layout.item_book_mark;
		if (data instanceof Bookmark) {
			Bookmark bm = (Bookmark) data;
			if (bm.getItemType() == 1) {
				layoutId = R.layout.item_book_mark_b;
			} else if (bm.getItemType() == 0) {
				layoutId = R.layout.item_book_mark;
			} else if (bm.getItemType() == 2) {
				layoutId = R.layout.item_book_mark_l;
			}
		}
		return layoutId;
	}

	/**
	 * 为新创建的条目视图应用主题
	 * <p>
	 * {@inheritDoc}
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Captured before the super call, because afterwards only the returned view is at hand; a
		// recycled convertView was themed when it was first created, so it is not themed again.
		boolean isNewConvertView=convertView == null;
		View v = super.getView(position, convertView, parent);
		if(isNewConvertView){
			ThemeManager.getInstance().applyTheme(v);
		}
		return v;
	}

	@Override
	protected void onDestroy() {

	}
}
