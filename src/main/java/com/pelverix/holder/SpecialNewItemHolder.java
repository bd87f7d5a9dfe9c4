/*
 * Binds a series card whose data is either a Special or a BookRelatedSeries: title, description,
 * optional tag, a favourites or order line and up to three covers placed large, middle and small
 * in list order. Special covers load from each Book's cover URL; BookRelatedSeries covers come
 * from plain URLs rewritten by ApiClient.appendUrlForCDN. Both paths record the last URL started
 * for each image view in coverUrls, so the rebind done by refreshView skips covers it has already
 * requested.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.model.Book;
import com.pelverix.model.Special;
import com.pelverix.model.bookdetail.BookRelatedSeries;
import com.pelverix.util.ImageLoaderUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import api.ApiClient;

public class SpecialNewItemHolder extends BaseItemViewHolder {


    private ImageView smallCover,middleCover,largeCover;

    private TextView titleView,descView,authorView,tagView,orderView;

    /**
     * URL last started for each cover view; a request matching its own view's entry is skipped to
     * avoid reloading on refresh.
     */
    private final Map<ImageView,String> coverUrls = new HashMap<>();

    public SpecialNewItemHolder(View mainView, Context context) {
        super(mainView, context);
    }

    @Override
    protected void initViews(View mainView) {
        middleCover=findView(R.id.item_book_special_new_middle_iv);
        smallCover=findView(R.id.item_book_special_new_small_iv);
        largeCover=findView(R.id.item_book_special_new_large_iv);

        titleView=findView(R.id.item_book_special_new_title);
        descView=findView(R.id.item_book_special_new_desc);
        authorView=findView(R.id.item_book_special_new_author);
        tagView=findView(R.id.item_book_special_new_category_tag);
        orderView=findView(R.id.item_book_special_new_category_order);

        // The author line is hidden once at init, and bindData never shows it again.
        authorView.setVisibility(View.GONE);
    }

    @Override
    protected void bindItem() {
        bindData();
    }

    @Override
    protected void resetViews() {

    }

    @Override
    protected void refreshView() {
        bindData();
    }

    @Override
    protected void recycleItem() {

    }

    protected void bindData(){
        Object object= getHolderItem().getData();
        if(object==null)
            return;
        // Data of any other type falls through both branches and leaves the views unchanged.
        if(object instanceof Special){
            Special special=(Special)object;
            titleView.setText(special.getSeriesName());
            descView.setText(special.getSeriesDesc());
            // Specials carry no tag, so the tag view is hidden for them.
            tagView.setVisibility(View.GONE);
            // The favourite count followed by a fixed Chinese suffix; for example, 12 gives
            // "12人收藏".
            String fav=special.getFavouritedNum()+"人收藏";
            orderView.setText(fav);
            List<Book> bookList=special.getBookInfos();
            if(bookList!=null && bookList.size()>0){
                // Caps the covers at three; with two books only the large and middle covers load
                // and the small one is not touched.
                int max=3;
                if(bookList.size()<max)
                    max=bookList.size();
                for(int i=0;i< max;i++){
                    Book book=bookList.get(i);
                    if(i==0){
                        loadBookCover(book, largeCover);
                    }
                    if(i==1){
                        loadBookCover(book,middleCover);
                    }
                    if(i==2){
                        loadBookCover(book,smallCover);
                    }
                }
            }
        }else if(object instanceof BookRelatedSeries){
            BookRelatedSeries bookRelatedSeries=(BookRelatedSeries)object;
            titleView.setText(bookRelatedSeries.getName());
            descView.setText(bookRelatedSeries.getDesc());
            String tag=bookRelatedSeries.getTag();
            // Tag and order text are each hidden when empty and made visible again when present,
            // because a reused view may have been hidden by an earlier item.
            if(StringUtil.isEmpty(tag)){
                tagView.setVisibility(View.GONE);
            }else{
                tagView.setText(tag);
                tagView.setVisibility(View.VISIBLE);
            }

            String fav=bookRelatedSeries.getOrderDesc();
            if(StringUtil.isEmpty(fav)){
                orderView.setVisibility(View.GONE);
            }else{
                orderView.setText(fav);
                orderView.setVisibility(View.VISIBLE);
            }

            List<String> urlList=bookRelatedSeries.getUrls();
            if(urlList!=null && urlList.size()>0){
                int max=3;
                if(urlList.size()<max)
                    max=urlList.size();
                for(int i=0;i< max;i++){
                    String bookUrl=urlList.get(i);
                    if(i==0){
                        loadCdnCover(bookUrl, largeCover);
                    }
                    if(i==1){
                        loadCdnCover(bookUrl,middleCover);
                    }
                    if(i==2){
                        loadCdnCover(bookUrl, smallCover);
                    }
                }
            }
        }
    }


    private void  loadBookCover(Book book,ImageView view){
        try {
            String bookCover = book.getGenericBookCoverURL();
            // The URL is remembered per view, so a load is skipped only when this view already
            // started the same cover.
            String viewCoverUrl = coverUrls.get(view);
            if(StringUtil.isNotEmpty(viewCoverUrl) && viewCoverUrl.equals(bookCover)){
                return;
            }
            ImageLoaderUtil.displayBookImage(bookCover,book, view);
            // The URL is recorded only after the load call returns, so an exception leaves the map
            // unchanged and the next bind tries again.
            coverUrls.put(view, bookCover);
        } catch (Exception e) {
            view.setImageResource(R.drawable.ic_book_default);
        }
    }
    private void loadCdnCover(String url,ImageView view){
        try {
            // The CDN-rewritten URL is the key compared and stored, so the same source URL matches
            // its entry on refresh.
            String tempUrl = ApiClient.appendUrlForCDN(url);
            String viewCoverUrl = coverUrls.get(view);
            if(StringUtil.isNotEmpty(viewCoverUrl) && viewCoverUrl.equals(tempUrl)){
                return;
            }
            ImageLoaderUtil.displayDefaultImage(tempUrl, url,view, R.drawable.ic_book_default);
            // As with book covers, the entry is stored only after displayDefaultImage returns; on
            // an exception the default cover is shown and nothing is recorded.
            coverUrls.put(view, tempUrl);
        } catch (Exception e) {
            view.setImageResource(R.drawable.ic_book_default);
        }
    }

}
