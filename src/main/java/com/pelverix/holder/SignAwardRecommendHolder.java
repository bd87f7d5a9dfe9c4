/*
 * Shows one recommended book as a cover and title tile, and opens the book's detail page when the
 * tile is tapped. The tile width is given at construction, and the cover height is scaled from it
 * once, when the views are found. Binding and clicking both act only when the item exists and its
 * data is a BookItem.
 */
package com.pelverix.holder;

import api.ApiClient;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.activity.BookDetailsActivity;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.bookdetail.BookItem;
import com.pelverix.model.temp.SF;
import com.pelverix.util.ImageLoaderUtil;
import com.pelverix.util.PlatformUtil;

/**
 * 签到有礼推荐好书
 */
public class SignAwardRecommendHolder extends AbstractBookItemHolder implements View.OnClickListener {

    private ImageView coverView;

    private TextView titleView;

    private int itemWidth;

    public SignAwardRecommendHolder(View rootView, Context context, int itemWidth) {
        super(rootView, context);
        this.itemWidth = itemWidth;
    }

    @Override
    protected void onInitViews(View itemView) {
        coverView = (ImageView) findView(R.id.item_sign_award_recommend_rv_img);
        titleView = (TextView) findView(R.id.item_sign_award_recommend_rv_text);
        // A width of zero or less keeps the layout's own sizes. Otherwise the cover height follows
        // the width by a fixed factor, truncated, e.g. width 100 gives (int) 132.05128 = 132.
        if (this.itemWidth > 0) {
            itemView.getLayoutParams().width = itemWidth;
            int coverHeight = (int) (itemWidth * 1.3205128f);
            coverView.getLayoutParams().height = coverHeight;
        }
        itemView.setOnClickListener(this);
    }

    @Override
    protected void onBindItem() {
        if (null != getItem()) {
            Object bookObj = getItem().getData();
            if (bookObj instanceof BookItem) {
                BookItem bookItem = (BookItem) bookObj;
                titleView.setText(bookItem.getTitle());
                String coverUrl = bookItem.getImg();
                // An empty URL shows the default cover directly; otherwise the CDN form of the URL
                // is loaded, with the default cover resource passed along.
                if (StringUtil.isEmpty(coverUrl)) {
                    coverView.setImageResource(R.drawable.ic_book_default);
                } else {
                    coverUrl = ApiClient.appendUrlForCDN(coverUrl);
                    ImageLoaderUtil.displayDefaultImage(coverUrl, coverUrl, coverView, R.drawable.ic_book_default);
                }
            }
        }
    }

    @Override
    protected void onResetViews() {

    }

    @Override
    protected void onRefreshView() {

    }

    @Override
    protected void onRecycleItem() {

    }

    @Override
    public void onClick(View v) {
        if (null != getItem()) {
            Object bookObj = getItem().getData();
            if (bookObj instanceof BookItem) {
                BookItem bookItem = (BookItem) bookObj;
                // The detail intent carries the book id, the title and this holder's name as its
                // source, plus a source marker added before launch; a click event with the title
                // is recorded after the activity starts.
                Intent intent = BookDetailsActivity.newIntentById(getContext(), bookItem.getId(), bookItem.getTitle(), "SignAwardRecommendHolder");
                SupperActivity.putSfToIntent(SF.create("008"), intent);
                getContext().startActivity(intent);
                PlatformUtil.onEventWithParam("Sign_Book_Click", bookItem.getTitle());
            }
        }
    }
}
