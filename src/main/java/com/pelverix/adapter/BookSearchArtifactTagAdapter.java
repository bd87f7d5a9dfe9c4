/*
 * Grid adapter that lays out BookSearchArtifactTag items with item_book_search_artifact_tag and
 * binds them through SearchArtifactTagViewHolder.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;


import com.pelverix.R;
import com.pelverix.holder.SearchArtifactTagViewHolder;
import com.pelverix.model.BookSearchArtifactTag;
import com.pelverix.holder.AbstractBookItemHolder;

public class BookSearchArtifactTagAdapter extends GridAdapter<AbstractBookItemHolder> {

	public BookSearchArtifactTagAdapter(Context context) {
		super(context);
	}

	@Override
	protected void initViewTypes() {
		addViewType(BookSearchArtifactTag.class, R.layout.item_book_search_artifact_tag);
	}

	/**
	 * The position argument is ignored, so every created holder is a SearchArtifactTagViewHolder,
	 * which matches the single registered view type.
	 */
	@Override
	protected AbstractBookItemHolder onCreateItemHolder(View convertView, Context context, int position) {
		return new SearchArtifactTagViewHolder(convertView, context);
	}

	@Override
	protected void onDestroy() {

	}
}
