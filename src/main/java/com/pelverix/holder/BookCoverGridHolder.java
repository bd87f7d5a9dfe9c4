/*
 * Shows a book's cover and title in a grid cell. onInitViews sizes the cover once from the screen
 * width and column count, onBindItem sets the title and loads the cover, and onRefreshView
 * rewrites only the title.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.ui.holder.BaseViewHolder;
import com.core.sdk.utils.ImageUtil;
import com.core.sdk.utils.ScreenUtil;
import com.pelverix.R;
import com.pelverix.model.Book;
import com.pelverix.util.ImageLoaderUtil;

public class BookCoverGridHolder extends BaseViewHolder<Book,Void>
{
    private final  String tag=BookCoverGridHolder.class.getSimpleName();
    ImageView coverView;
    TextView titleView;
    private int columns;
    /**
     * Static, so the first holder to initialise fixes the size for every later holder, whatever
     * column count that holder has.
     */
    private static int coverSize=0;
    public BookCoverGridHolder(View itemView, Context context,int columns)
    {
        super(itemView, context);
        this.columns=columns;
    }

    @Override
    protected void onInitViews(View rootView)
    {
        coverView=find(R.id.item_book_list_iv);
        titleView=find(R.id.item_book_list_title);

        if(coverSize==0){
            int fullWith= ScreenUtil.getDisplay(getMyContext()).getWidth();
            // Integer division truncates first. If dip2px returns 20, this is 2*14*2 = 56; on a
            // 720-px screen padding2 is 70, and 3 columns give (720-56-140)/3 = 174 px wide by
            // round(174*1.3) = 226 px high.
            int padding= ScreenUtil.dip2px(getMyContext(),10)/10*14*2;
            int padding2=Math.round(fullWith*70.0F/720.0F);
            coverSize=(fullWith-padding-(columns-1)*padding2)/columns;
        }
        int itemHeight=Math.round((float)coverSize*1.3F);
        ImageUtil.setLayoutParamsByPX(coverView,coverSize,itemHeight);
    }

    @Override
    protected void onBindItem()
    {
        bindTitle();
        loadCover();
    }

    @Override
    protected void onResetViews()
    {

    }

    @Override
    protected void onRecycleItem()
    {

    }

    @Override
    protected void onRefreshView()
    {
        bindTitle();
    }

    @Override
    protected void onDestroy()
    {
        BookCoverGridHolder.this.onRecycleItem();
    }

    private void bindTitle(){
        Book book=getItem().getData();
        titleView.setText(book.getBookTitle());
    }

    private void loadCover(){
        Book book=getItem().getData();
        // The default image is set first, so a reused cell doesn't show the previous book's cover
        // while loading or when the book has no cover URL.
        coverView.setImageResource(R.drawable.ic_book_default);
        if(book.getBookCoverURL()==null || book.getBookCoverURL().trim().length()==0){
            return;
        }
        String url=null;
        try{
            // If building the URL throws, url stays null and is still passed to the loader.
            url = book.getGenericBookCoverURL();
        }catch(Exception ex){
            ex.printStackTrace();
        }
        ImageLoaderUtil.displayBookImage(url, book, coverView);
    }

}
