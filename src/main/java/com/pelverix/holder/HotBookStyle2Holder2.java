/*
 * Binds a popular book to one of two layouts chosen by its position index. Index 0 uses the first
 * layout, which has a cover image; every other index uses the second, text-only layout. bindText
 * and loadCover skip any view the chosen layout didn't supply.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.model.Book;
import com.pelverix.util.ImageLoaderUtil;

public class HotBookStyle2Holder2 extends BaseViewHolder<Book,Void>
{
    private final  String tag=HotBookStyle2Holder2.class.getSimpleName();
    ImageView coverView;
    TextView titleView;
    TextView authorView;
    TextView descView;

    public HotBookStyle2Holder2(View itemView, Context context)
    {
        super(itemView, context);
    }

    @Override
    protected void onInitViews(View rootView)
    {
        // The choice is made once, at init, so the holder keeps the views found for the index it
        // had then. coverView stays null for any index other than 0.
        if(getPosIndex()==0){
            coverView=find(R.id.item_book_hot_style_2_layout_1_iv);
            titleView=find(R.id.item_book_hot_style_2_layout_1_title);
            authorView=find(R.id.item_book_hot_style_2_layout_1_author);
            descView=find(R.id.item_book_hot_style_2_layout_1_desc);
        }else{
            titleView=find(R.id.item_book_hot_style_2_layout_2_title);
            authorView=find(R.id.item_book_hot_style_2_layout_2_author);
            descView=find(R.id.item_book_hot_style_2_layout_2_desc);
        }
    }

    @Override
    protected void onBindItem()
    {
        bindText();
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
        bindText();
    }

    @Override
    protected void onDestroy()
    {
        HotBookStyle2Holder2.this.onRecycleItem();
    }

    private void bindText(){
        Book book=getItem().getData();
        titleView.setText(book.getBookTitle());
        descView.setText(book.getBookDesc());
        // authorView is checked for null before use, as coverView is in loadCover.
        if(authorView!=null){
            authorView.setText(book.getBookAuthor());
        }
    }

    private void loadCover(){
        // Does nothing when no cover view was found. Otherwise the default image is set first, an
        // empty cover URL stops there, and a URL that fails to build is passed on as null.
        if(coverView!=null){
            Book book=getItem().getData();
            coverView.setImageResource(R.drawable.ic_book_default);
            if(book.getBookCoverURL()==null || book.getBookCoverURL().trim().length()==0){
                return;
            }
            String url=null;
            try{
                url = book.getGenericBookCoverURL();
            }catch(Exception ex){
                ex.printStackTrace();
            }
            ImageLoaderUtil.displayBookImage(url, book, coverView);
        }
    }
}
