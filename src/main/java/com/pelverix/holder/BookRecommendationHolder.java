/*
 * Binds a footer row that shows only its title text and has no image.
 */
package com.pelverix.holder;

import android.view.View;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.model.BookTailRecommendFoot;

public class BookRecommendationHolder extends HotHolderBase<BookTailRecommendFoot> {

	private TextView tvEndMoreTitle;
	
	public BookRecommendationHolder() {

	}
	
	@Override
	public void initView(View view) {
		tvEndMoreTitle=(TextView) view.findViewById(R.id.item_br_end_bottom_more_title);
	}

	@Override
	public boolean dataChanged(BookTailRecommendFoot bookTailRecommendFoot) {
		// Reports a change for every input.
		return true;
	}

	@Override
	public void bindText() {
		tvEndMoreTitle.setText(getData().getTitle());
	}

	@Override
	public void bindImage() {

	}

}
