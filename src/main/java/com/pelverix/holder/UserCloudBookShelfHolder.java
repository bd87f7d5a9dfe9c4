/*
 * Shows a book from the user's cloud shelf with cover, title, author, reading progress and a
 * download control. onBindItem writes the text and download state and then loads the cover, while
 * onRefreshView redoes only the text part. The download state comes from the static
 * UserCloudBookShelfActivity.completedBookIds map, which is shared with that activity. Taps are
 * passed back to the item through notifyStateChanged together with the row position.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.task.TaskService;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.activity.UserCloudBookShelfActivity;
import com.pelverix.model.Book;
import com.pelverix.model.UserCloudBookShelfItem;
import com.pelverix.util.ImageLoaderUtil;

public class UserCloudBookShelfHolder extends
		BaseViewHolder<UserCloudBookShelfItem, Void> implements
		View.OnClickListener {

	ImageView coverView;
	TextView titleView;
	TextView authorView;
	TextView descView;
	ImageView downloadView;
	TextView downloadTextView;

	private final String tag = UserCloudBookShelfHolder.class.getSimpleName();

	public UserCloudBookShelfHolder(View itemView, Context context) {
		super(itemView, context);
	}

	@Override
	protected void onInitViews(View itemView) {

		coverView = (ImageView) find(R.id.item_user_cloud_bf_list_iv);
		titleView = (TextView) find(R.id.item_user_cloud_bf_list_title);
		authorView = (TextView) find(R.id.item_user_cloud_bf_list_author);
		descView = (TextView) find(R.id.item_user_cloud_bf_list_desc);
		downloadView = (ImageView) find(R.id.item_user_cloud_bf_list_download);
		// The holder itself is the listener, so onClick must tell the download icon apart from
		// other views by identity.
		downloadView.setOnClickListener(this);
		downloadTextView = (TextView) find(R.id.item_user_cloud_bf_list_download_tv);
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
		coverView = null;
		titleView = null;
		descView = null;
	}

	private void bindBookInfo() {
		UserCloudBookShelfItem shelfItem = getItem().getData();
		if (shelfItem != null) {
			Book book = shelfItem.getBook();
			if (book != null) {
				titleView.setText(book.getBookTitle());

				// A blank or whitespace-only author clears the field instead of leaving an earlier
				// row's text.
				if (book.getBookAuthor() != null
						&& book.getBookAuthor().trim().length() > 0) {
					authorView.setText("作者:" + book.getBookAuthor());
				} else {
					authorView.setText("");
				}

				// A book ID already in the completed map swaps the download icon for the text
				// view. Otherwise the icon is shown and the text is hidden.
				if (UserCloudBookShelfActivity.completedBookIds
						.containsKey(book.getBookID())) {
					this.downloadView.setVisibility(View.GONE);
					this.downloadTextView.setVisibility(View.VISIBLE);
				} else {
					this.downloadView.setVisibility(View.VISIBLE);
					this.downloadTextView.setVisibility(View.GONE);
				}

				// Progress is formatted with two decimals and shown with a trailing percent sign;
				// for example, 12.5 becomes "12.50".
				String totalPercent = String.format("%.2f",
						shelfItem.getTotalPercent());

				String dateStr = shelfItem.getLastReadTime();

				// Only the part of the last read time before the first space is shown. A null
				// time, or one without a space, lands in the catch and hides the description line,
				// because indexOf gives -1 and substring(0, -1) throws.
				try {
					int p = dateStr.indexOf(" ");
					descView.setVisibility(View.VISIBLE);
					dateStr = dateStr.substring(0, p);
					descView.setText(String.format("进度：\t%s%%(%s)",
							totalPercent, dateStr));
				} catch (Exception e) {
					descView.setVisibility(View.GONE);
				}
			}
		}
	}

	private void loadCover() {
		UserCloudBookShelfItem shelfItem = getItem().getData();
		if (shelfItem != null) {
			Book book = shelfItem.getBook();
			// The default cover is set first, so a recycled row shows it while the real cover
			// loads or when the book has no cover URL.
			coverView.setImageResource(R.drawable.ic_book_default);
			if (book.getBookCoverURL() == null
					|| book.getBookCoverURL().trim().length() == 0)
				return;
			String url = null;
			// If building the generic URL throws, url stays null and is still passed to the
			// loader.
			try {
				url = book.getGenericBookCoverURL();
			} catch (Exception e) {
				e.printStackTrace();
			}
			ImageLoaderUtil.displayBookImage(url, book, coverView);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == downloadView) {
			UserCloudBookShelfItem shelfItem = getItem().getData();
			Book book = shelfItem.getBook();
			// A tap on the download icon is dropped while TaskService already holds a poll task
			// for this book ID. Every other click, including other download taps, is forwarded to
			// the item.
			if (TaskService.isExistsFromPollTaskMap(book.getBookID())) {
				return;
			}
		}
		getItem().notifyStateChanged(v, posIndex);
	}
}
