/*
 * Binds a related-book tile: a title and a cover image sized as a fixed fraction of the screen. On
 * every bind, loadCover sets the cover size and then either loads the generic cover URL or clears
 * the image when there is none. refreshView updates only the title.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.ui.holder.BaseViewHolder;
import com.core.sdk.utils.ImageUtil;
import com.core.sdk.utils.ScreenUtil;
import com.pelverix.R;
import com.pelverix.model.Book;
import com.pelverix.util.ImageLoaderUtil;

public class BookRelatedViewHolder extends BaseViewHolder<Book,Void> {

    protected static final String TAG = BookRelatedViewHolder.class.getSimpleName();

    ImageView coverView;

    TextView titleView;

    /**
     * Static, so the width is measured once and shared by every instance of this holder; 0 means
     * it has not been measured yet.
     */
    private static int itemWidth = 0;

    public BookRelatedViewHolder(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    protected void onInitViews(View itemView) {
        coverView = (ImageView) find(R.id.item_book_related_iv);
        titleView = (TextView) find(R.id.item_book_related_title);
    }

    @Override
    protected void onBindItem() {
        Book b = getItem().getData();
        titleView.setText(b.getBookTitle());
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
        Book b = getItem().getData();
        titleView.setText(b.getBookTitle());
    }

    @Override
    protected void onDestroy() {
        onRecycleItem();
        coverView=null;
    }

    private void loadCover() {
        if(itemWidth==0){
            Display display = ScreenUtil.getDisplay(getMyContext());
            itemWidth = display.getWidth() / 5;
        }
        // The height is 1.3 times the width. On a 1080px display the width is 1080/5=216 and the
        // height is round(280.8)=281.
        int height = Math.round(itemWidth * 1.3f);
        ImageUtil.setLayoutParamsByPX(coverView, itemWidth, height);
        Book b = getItem().getData();
        String url=null;
        try {
            url = b.getGenericBookCoverURL();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Blank or missing URLs skip image loading and clear any image the view already
        // had.
        if(url != null&&url.trim().length()!=  0){
            ImageLoaderUtil.displayBookImage(url, b, coverView);
        } else {
            coverView.setImageDrawable(null);
        }
    }

}
