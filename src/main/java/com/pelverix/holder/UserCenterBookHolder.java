/*
 * Fills a user center book row with title, author, description, a star rating and a cover image.
 * onBindItem writes the text and rating and then starts the cover load. onRefreshView rewrites
 * only the text and rating, leaving the loaded cover in place. onDestroy drops the icon view
 * reference.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.core.sdk.ui.holder.BaseViewHolder;
import com.core.sdk.utils.NumberUtil;
import com.pelverix.R;
import com.pelverix.model.Book;
import com.pelverix.util.ImageLoaderUtil;

public class UserCenterBookHolder extends BaseViewHolder<Book, Void> {

	ImageView iconView;
	RatingBar ratingBar;
	TextView nameView, authorView,  describeView;

	private final String tag = UserCenterBookHolder.class.getSimpleName();

	public UserCenterBookHolder(View itemView, Context context) {
		super(itemView, context);
	}

	@Override
	protected void onInitViews(View itemView) {
		iconView = (ImageView) find(R.id.item_uc_list_book_icon);
		ratingBar = (RatingBar) find(R.id.item_uc_list_book_level);
		nameView = (TextView) find(R.id.item_uc_list_book_name);
		authorView = (TextView) find(R.id.item_uc_list_book_author);
		describeView = (TextView) find(R.id.item_uc_list_book_describe);

	}

	@Override
	protected void onBindItem() {
		bindBookInfo();
		loadCover();
	}

	@Override
	protected void onResetViews() {
	}

	@Override
	protected void onRecycleItem() {

	}

	@Override
	protected void onRefreshView() {
		bindBookInfo();
	}

	@Override
	protected void onDestroy() {
		onRecycleItem();
		iconView = null;
	}

	private void bindBookInfo() {
		Book book = getItem().getData();
		// A null Book leaves the previous text and rating in place.
		if (book != null) {
			nameView.setText(book.getBookTitle());

			authorView.setText(book.getBookAuthor());

			this.describeView.setText(book.getBookDesc());

			// Any exception while setting the rating is printed and swallowed, and the three text
			// fields already written stay.
			try {
				// The bar is fixed at five stars, so the halved value fills it. For example, an
				// average of 7 gives 3.5, which is passed through NumberUtil.formatNumber with
				// argument 1 before setRating.
				ratingBar.setNumStars(5);
				//评分除以2, 对应5颗星
				float rate = book.getBookAverageRating() * 1.0f / 2;
				rate = NumberUtil.formatNumber(rate, 1);
				ratingBar.setRating(rate);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	private void loadCover() {
		Book book = getItem().getData();
		// The Book is read without a null check. A failure building the URL or loading is printed,
		// and the icon keeps its earlier image.
		try {
			ImageLoaderUtil.displayBookImage(book.getGenericBookCoverURL(), book,
					iconView);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
