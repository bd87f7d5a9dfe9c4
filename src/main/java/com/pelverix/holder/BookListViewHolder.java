/*
 * Binds a Book into a list row: the title, the author behind a label, a read-status line built
 * from the book's read record, and a cover bitmap fetched asynchronously. A bind runs bindBookInfo
 * and then loadCover, while a refresh repeats only the text. The holder owns the cover bitmap it
 * displays. It recycles the old bitmap before each load, on recycle and on destroy, and it drops a
 * finished load when the holder has since been bound to a different book ID. A checked change
 * received by this holder writes the second flag of the item's BooleanFlags state and then
 * notifies the item with this position.
 */
package com.pelverix.holder;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.core.LogUtil;
import com.core.sdk.extra.task.ImageLoadTask;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.core.sdk.utils.NumberUtil;
import com.core.sdk.utils.ScreenUtil;
import com.pelverix.R;
import com.pelverix.core.ReadRecord;
import com.pelverix.model.Book;
import com.pelverix.task.ReadRecordLoadTask;
import com.pelverix.util.PathUtil;

public class BookListViewHolder extends BaseViewHolder<Book, BooleanFlags> implements
        CompoundButton.OnCheckedChangeListener {

    TextView titleView;

    TextView authorView;

    TextView descView;

    ImageView coverView;

    Bitmap coverBitmap;

    private final String tag = BookListViewHolder.class.getSimpleName();

    /**
     * Cover width in pixels, shared by every instance and computed once from 80dp on the first
     * loadCover; zero means it has not been computed yet.
     */
    private static int coverWidth = 0;

    public BookListViewHolder(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    protected void onInitViews(View itemView) {
        coverView = (ImageView) find(R.id.item_book_list_iv);
        titleView = (TextView) find(R.id.item_book_list_title);
        authorView = (TextView) find(R.id.item_book_list_author);
        descView = (TextView) find(R.id.item_book_list_desc);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The flag is set before notifyStateChanged, so the state already holds the new value when
        // the item is notified.
        getItem().getState().setFlagTwo(isChecked);
        getItem().notifyStateChanged(buttonView, posIndex);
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
        // The view is cleared before recycling so that it never draws a recycled bitmap.
        coverView.setImageBitmap(null);
        recycleBitmap(coverBitmap);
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
        Book book = getItem().getData();
        titleView.setText(book.getBookTitle());

        String authorValue = book.getBookAuthor();

        // A null or blank author gives an empty label rather than a bare prefix; an author "X"
        // becomes "作者:X".
        if(authorValue!=null&&authorValue.trim().length()>0){
            authorValue="作者:"+authorValue;
        }else{
            authorValue="";
        }

        authorView.setText(authorValue);
        descView.setText(book.getBookDesc());

        // This replaces the description set just above with the read status: 未读 when no record
        // exists for this book ID, otherwise 已读, the formatted progress and a percent sign.
        ReadRecord record=ReadRecordLoadTask.getReadRecord(book.getBookID());
        if(record==null){
            descView.setText("未读");
        }else{
            float percent=record.getProgressOfAll();
            percent= NumberUtil.formatNumber(percent);
            descView.setText("已读 "+percent+"%");
        }

    }

    private void loadCover() {
        if (coverWidth == 0)
            coverWidth = ScreenUtil.dip2px(getMyContext(), 80);

        Book book = getItem().getData();

        // The previous cover is released before a new load starts, so a reused row does not hold
        // two bitmaps.
        if  (coverBitmap!=null)
        {
            coverView.setImageBitmap(null);
            recycleBitmap(coverBitmap);
        }

        // With no cover URL, or when building the generic URL throws or returns null, the load is
        // skipped and the view stays empty.
        if (book.getBookCoverURL() == null
                || book.getBookCoverURL().trim().length() == 0) {
            return;
        }
        String imgUrl = null;
        try {
            imgUrl = book.getGenericBookCoverURL();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (imgUrl == null)
            return;

        String filePath = PathUtil.getBookImagePath(book);
        ImageLoadTask imageLoadTask = new ImageLoadTask(getMyContext(),
                imgUrl, filePath) {
            @Override
            protected void onSuccess(Bitmap result) throws Exception {
                Book book = getItem().getData();
                // The task carries the book ID it was started for; if the holder now shows another
                // book, the result is stale and is recycled.
                if (!getUuid().equalsIgnoreCase(book.getBookID())) {
                    recycleBitmap(result);
                    return;
                }
                // coverView is null after onDestroy, so a load that finishes later is recycled
                // instead of shown.
                if (coverView!=null)
                {
                    coverView.setImageBitmap(result);
                    coverBitmap=result;
                }
                else
                {
                    recycleBitmap(result);
                }
            }

            @Override
            protected void onException(Exception e)
                    throws RuntimeException {
                LogUtil.e(tag,"book coverImage load Exception:", e);
            }
        };
        imageLoadTask.setUuid(book.getBookID());
        imageLoadTask.setImageWidth(coverWidth);
        imageLoadTask.execute();
    }

    private void recycleBitmap(Bitmap bitmap)
    {
        if(bitmap!=null&&!bitmap.isRecycled()){
            bitmap.recycle();
        }
    }
}
