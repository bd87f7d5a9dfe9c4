/*
 * Shows SearchFragmentConfigCardInfo cards in a grid, using a layout with images or one without
 * depending on whether the card has any images. The CardListener given at construction is passed
 * to every SearchCardListHolder, so all rows share that one listener.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.pelverix.R;
import com.pelverix.holder.SearchCardListHolder;
import com.pelverix.model.SearchFragmentConfigCardInfo;

import java.util.Set;
import com.pelverix.holder.AbstractBookItemHolder;

public class SearchCardAdapter extends GridAdapter {
    private SearchCardListHolder.CardListener listener;
    public SearchCardAdapter(Context context, SearchCardListHolder.CardListener listener) {
        super(context);
        this.listener=listener;
    }

    @Override
    protected void initViewTypes() {
        addBind(SearchFragmentConfigCardInfo.class,R.layout.item_search_fg_layout);
        addBind(SearchFragmentConfigCardInfo.class,R.layout.item_search_fg_no_img_layout);
    }

    @Override
    protected void onDestroy() {

    }

    @Override
    protected AbstractBookItemHolder createHolder(View convertView, Context context, int viewType) {
        return new SearchCardListHolder(convertView,context,listener);
    }

    @Override
    protected int getItemLayout(Object data, Set initializedViewTypes, int position) {
        if(data instanceof  SearchFragmentConfigCardInfo){
            SearchFragmentConfigCardInfo cardInfo=(SearchFragmentConfigCardInfo)data;
            // A null image list and an empty one both count as no images, so a card with 0 images
            // gets item_search_fg_no_img_layout. A card with one or more images gets the image
            // layout.
            if(cardInfo.getImgs()==null||cardInfo.getImgs().size()==0){
                return R.layout.item_search_fg_no_img_layout;
            }
            return R.layout.item_search_fg_layout;
        }
        return super.getItemLayout(data, initializedViewTypes,position);
    }
}
