/*
 * Grid adapter with two item types, ChapterInfo and CartoonDirLandInfo, each with its own layout
 * and holder; both holders receive the mode and book id given to the constructor.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;


import com.pelverix.R;
import com.pelverix.core.ChapterInfo;
import com.pelverix.holder.CartoonChapterItemHolder;
import com.pelverix.holder.CartoonDirLandHolder;
import com.pelverix.model.CartoonDirLandInfo;
import com.pelverix.holder.AbstractBookItemHolder;

public class CartoonDirAdapter extends GridAdapter<AbstractBookItemHolder> {

	public CartoonDirAdapter(Context context, int mode, String bookId) {
		super(context);
		this.mode = mode;
		this.bookId=bookId;
	}

	/**
	 * Starts at 0 and is replaced by the constructor's value before any holder is made.
	 */
	private int mode = 0;

	private final String bookId;

	@Override
	protected void initViewTypes() {
		addViewType(ChapterInfo.class, R.layout.item_cartoon_chapter_info);
		addViewType(CartoonDirLandInfo.class, R.layout.item_cartoon_chapter_info_land);
	}

	@Override
	protected AbstractBookItemHolder onCreateItemHolder(View convertView, Context context, int viewType) {
		// The incoming value is passed through getLayoutId before it is compared with the two
		// layout ids; any other result yields a null holder.
		viewType = getLayoutId(viewType);
		if (viewType == R.layout.item_cartoon_chapter_info)
			return new CartoonChapterItemHolder(convertView, context, mode,bookId);
		if (viewType == R.layout.item_cartoon_chapter_info_land) {
			return new CartoonDirLandHolder(convertView, context, mode,bookId);
		}
		return null;

	}

	@Override
	protected void onDestroy() {

	}
}
