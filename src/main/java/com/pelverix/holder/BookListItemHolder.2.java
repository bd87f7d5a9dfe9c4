/*
 * Fills an online book list row with the title, author, description, first tag, optionally the
 * first category, and a cover image. bindItem runs bindBookInfo and then loadCover, and both read
 * the same BookItem from getHolderItem. setShowCategory takes effect at the next bind. The
 * checkbox is hidden in initViews and is never shown here. The read button opens the reader or the
 * details screen, depending on whether the book is online.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.activity.BookDetailsActivity;
import com.pelverix.activity.BookReadingActivityNew;
import com.pelverix.model.bookdetail.BookItem;
import com.pelverix.util.ImageLoaderUtil;

import java.util.List;

import api.ApiClient;

/**
 * 在线书列表cell
 */
public class BookListItemHolder extends BaseItemViewHolder implements View.OnClickListener{

    ImageView coverView;

    TextView titleView,authorView,descView;

    CheckBox checkBox;

    TextView tagView,readButton;

    TextView categoryView;

    /**
     * Read on each bind; when false, the category label is hidden whatever the item holds.
     */
    private boolean showCategory=true;

    private static int coverWidth=0;

    public void setShowCategory(boolean showCategory) {
        this.showCategory = showCategory;
    }

    public BookListItemHolder(View mainView, Context context) {
        super(mainView, context);
    }

    @Override
    protected void initViews(View mainView) {
        coverView=findView(R.id.item_book_list_iv);
        titleView=findView(R.id.item_book_list_title);
        authorView=findView(R.id.item_book_list_author);
        descView=findView(R.id.item_book_list_desc);
        checkBox=(CheckBox)findView(R.id.item_book_list_cb);
        tagView=findView(R.id.item_book_list_tag_first);
        categoryView=findView(R.id.item_book_list_category_name);
        checkBox.setVisibility(View.GONE);
        readButton = findView(R.id.item_cell_common_to_read_tv);
        // Layouts without the read button get no listener, so onClick never matches it.
        if(readButton!=null) {
            readButton.setOnClickListener(this);
        }
    }

    @Override
    protected void bindItem() {
        bindBookInfo();
        loadCover();
    }

    @Override
    protected void resetViews() {

    }

    @Override
    protected void refreshView() {

    }

    @Override
    protected void recycleItem() {

    }

    private void bindBookInfo(){
        BookItem bookItem=(BookItem)getHolderItem().getData();
        titleView.setText(bookItem.getTitle());
        authorView.setText(bookItem.getAuthor());
        descView.setText(bookItem.getDesc());

        List<String> tagList=bookItem.getTags();
        String targTag="";
        // Only the first tag is shown; a null or empty list, or an empty first tag, hides the tag
        // view.
        if(tagList!=null && tagList.size()>0){
            targTag=tagList.get(0);
        }
        if(StringUtil.isNotEmpty(targTag)){
            tagView.setText(targTag);
            if(tagView.getVisibility()!=View.VISIBLE){
                tagView.setVisibility(View.VISIBLE);
            }
        }else{
            tagView.setVisibility(View.GONE);
        }


        // Uses the same first-entry rule as the tag, applied to the categories.
        if(showCategory) {
            List<String> categoryList=bookItem.getCategories();
            String categoryStr="";
            if(categoryList!=null && categoryList.size()>0){
                categoryStr=categoryList.get(0);
            }
            if(StringUtil.isNotEmpty(categoryStr)){
                categoryView.setText(categoryStr);
                if(categoryView.getVisibility()!=View.VISIBLE){
                    categoryView.setVisibility(View.VISIBLE);
                }
            }else{
                categoryView.setVisibility(View.GONE);
            }

        }else{
            categoryView.setVisibility(View.GONE);
        }
    }

    private void loadCover(){
        // The field is static, so the 80 dp to pixel conversion happens once, on the first cover
        // loaded by any row.
        if(coverWidth==0) {
            coverWidth = ScreenUtil.dip2px(getViewContext(), 80);
        }


        BookItem bookItem=(BookItem)getHolderItem().getData();
        String strUrl = "";
        // A null or whitespace-only image string shows the default cover; the untrimmed string is
        // what goes to the CDN helper.
        if (bookItem.getImg() == null) {
            strUrl = "";
        } else {
            strUrl = bookItem.getImg().trim();
        }
        if (strUrl.length() == 0) {
            coverView.setImageResource(R.drawable.ic_book_default);
        } else {
            // Any exception from building the URL or starting the load also falls back to the
            // default cover.
            try {
                ImageLoaderUtil.displayBookItemImage(ApiClient.appendUrlForCDN(bookItem.getImg()),bookItem,coverView);
            } catch (Exception e) {
                coverView.setImageResource(R.drawable.ic_book_default);
            }
        }

    }


    @Override
    public void onClick(View v) {
        // Only the read button is handled, and a missing item is ignored. Online books open the
        // reader by id; others open the details screen with the id, the title and this class's
        // simple name as the source.
        if(v==readButton){
            BookItem bk=(BookItem)getHolderItem().getData();
            if(bk!=null){
                if(bk.isOnLineBook())
                    readButton.getContext().startActivity(BookReadingActivityNew.newIntent(readButton.getContext(), bk.getId()));
                else
                    readButton.getContext().startActivity(BookDetailsActivity.newIntentById(readButton.getContext(), bk.getId(), bk.getTitle(), BookListItemHolder.class.getSimpleName()));
            }
        }
    }
}
