/*
 * Shows a book in the notes list with cover, title, author, note count and a divider. The payload
 * is the TempSampleBook type from PageInfoPositionRecordDao. onBindItem writes the text and then
 * loads the cover, while onRefreshView rewrites only the text, so a refresh keeps the current
 * cover.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.ui.holder.BaseViewHolder;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.db.PageInfoPositionRecordDao;
import com.pelverix.util.ImageLoaderUtil;

public class UserNotesHolder extends BaseViewHolder<PageInfoPositionRecordDao.TempSampleBook, Void> implements View.OnClickListener {

    ImageView iconView;
    TextView titleView;
    TextView authorView;
    TextView numView;
    TextView dividerView;

    public UserNotesHolder(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    protected void onResetViews() {

    }

    @Override
    protected void onBindItem() {
        bindBookInfo();
        loadCover();
    }

    @Override
    protected void onInitViews(View itemView) {

        iconView = (ImageView) find(R.id.item_user_notes_list_icon);
        titleView = (TextView) find(R.id.item_user_notes_list_title);
        authorView = (TextView) find(R.id.item_user_notes_list_author);
        numView = (TextView) find(R.id.item_user_notes_list_num);
        dividerView = (TextView) find(R.id.item_user_notes_list_divider);
    }

    private void bindBookInfo() {
        PageInfoPositionRecordDao.TempSampleBook bookDetail = getItem().getData();
        // A null payload leaves the earlier row's text in place.
        if (bookDetail != null) {
            titleView.setText(bookDetail.getBookTitle());
            authorView.setText(bookDetail.getBookAuthor());
            // The note count fills the %d slot; for example, 3 gives "3条笔记". The count must be an
            // integer type for this format.
            numView.setText(String.format("%d条笔记", bookDetail.getNoteCount()));

            // A row flagged not to show its divider paints the divider white instead of changing
            // its visibility, so the layout space is kept.
            if(!bookDetail.isShowDivider()){
                dividerView.setBackgroundColor(getMyContext().getResources().getColor(R.color.white));
            }

        }

    }

    private void loadCover() {
        PageInfoPositionRecordDao.TempSampleBook bookDetail = getItem().getData();
        // A null payload skips the cover entirely, leaving whatever image the view had.
        if (bookDetail != null) {
            String coverURL = bookDetail.getGenericBookCoverURL();
            // An empty cover URL clears the image view, so a recycled row does not keep an
            // earlier cover.
            if (!StringUtil.isEmpty(coverURL)) {
                ImageLoaderUtil.displayBookImage(coverURL, bookDetail, iconView);
            } else {
                iconView.setImageDrawable(null);
            }
        }
    }

    @Override
    protected void onRecycleItem() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onDestroy() {

    }

    @Override
    protected void onRefreshView() {
        bindBookInfo();
    }
}
