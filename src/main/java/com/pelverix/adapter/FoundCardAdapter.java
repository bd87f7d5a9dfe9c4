/*
 * Lays Found cards out in a grid and picks a short or a long card layout for each item from its
 * type. Every card uses FoundCardHolder.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.pelverix.R;
import com.pelverix.holder.FoundCardHolder;
import com.pelverix.model.Found;

import java.util.Set;
import com.pelverix.holder.AbstractBookItemHolder;

public class FoundCardAdapter extends GridAdapter {
    public FoundCardAdapter(Context context) {
        super(context);
    }

    @Override
    protected void initViewTypes() {
        addBind(Found.class,R.layout.item_search_fg_card_long_layout);
        addBind(Found.class,R.layout.item_search_fg_card_short_layout);
    }

    @Override
    protected void onDestroy() {

    }

    @Override
    protected AbstractBookItemHolder createHolder(View convertView, Context context, int viewType) {
        return new FoundCardHolder(convertView,context);
    }

    @Override
    protected int getItemLayout(Object data, Set initializedViewTypes, int position) {

        // Type 1 gets the short card, and any other type, for example 0 or 2, gets the long one.
        // Data that isn't a Found falls back to the parent's choice of layout.
        if(data instanceof Found){
            Found target=(Found)data;
            if(target.getType()==1){
                return R.layout.item_search_fg_card_short_layout;
            }
            return R.layout.item_search_fg_card_long_layout;
        }
        return super.getItemLayout(data, initializedViewTypes, position);
    }
}
