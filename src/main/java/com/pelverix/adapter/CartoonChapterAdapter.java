/*
 * Item adapter that shows ChapterInfo rows with item_cartoon_list_chapter_info and gives each
 * CartoonChapterHolder the book id passed to the constructor.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;


import com.pelverix.R;
import com.pelverix.core.ChapterInfo;
import com.pelverix.holder.CartoonChapterHolder;
import com.pelverix.holder.BaseItemViewHolder;

/**
 * 功能描述:漫画目录页面adapter
 */
public class CartoonChapterAdapter extends ItemBaseAdapter {

	public CartoonChapterAdapter(Context context,String bookId) {
		super(context);
		this.bookId=bookId;
	}

	/**
	 * Set once in the constructor and shared by every holder this adapter creates.
	 */
	final String bookId;

	@Override
	protected void initViewTypes() {
		addViewType(ChapterInfo.class,R.layout.item_cartoon_list_chapter_info);
	}

	@Override
	protected BaseItemViewHolder onCreateItemHolder(View convertView, Context context, int position, Object data) {
		return new CartoonChapterHolder(convertView,context,bookId);
	}

	@Override
	protected void onDestroy() {

	}
}
