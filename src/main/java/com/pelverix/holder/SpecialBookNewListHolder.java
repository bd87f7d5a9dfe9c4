/*
 * Binds a Book's title, author, description and cover into a special-list row; bindItem and
 * refreshView both run the same bindBookData, so a refresh reloads the cover too.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.model.Book;
import com.pelverix.util.ImageLoaderUtil;

public class SpecialBookNewListHolder extends BaseItemViewHolder {



    private ImageView ivCover;

    private TextView tvTitle;

    private TextView tvAuthor;

    private TextView tvDesc;


    public SpecialBookNewListHolder(View mainView, Context context) {
        super(mainView, context);
    }


    @Override
    protected void initViews(View mainView) {
        ivCover = findView(R.id.item_special_book_new_list_img);
        tvTitle = findView(R.id.item_special_book_new_list_title);
        tvAuthor = findView(R.id.item_special_book_new_list_author);
        tvDesc = findView(R.id.item_special_book_new_list_content);
    }

    @Override
    protected void bindItem() {
        bindBookData();
    }

    @Override
    protected void resetViews() {

    }

    @Override
    protected void refreshView() {
        bindBookData();
    }

    @Override
    protected void recycleItem() {

    }


    private void bindBookData(){
        // The held data is cast to Book; a null book leaves every view untouched.
        Book book = (Book) getHolderItem().getData();
        if(book!=null){
            tvTitle.setText(book.getBookTitle());
            tvAuthor.setText(book.getBookAuthor());
            tvDesc.setText(book.getBookDesc());
            String cover = book.getGenericBookCoverURL();
            // An empty cover URL skips loading and leaves whatever image the view already had; if
            // displayBookImage throws, the default cover is shown instead.
            if(StringUtil.isNotEmpty(cover)){
                try {
                    ImageLoaderUtil.displayBookImage(cover, book,ivCover);
                } catch (Exception e) {
                    ivCover.setImageResource(R.drawable.ic_book_default);
                }
            }


        }
    }


}
