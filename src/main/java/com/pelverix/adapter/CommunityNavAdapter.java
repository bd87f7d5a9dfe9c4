/*
 * Grid adapter that shows CommunityHomePageItem entries with the item_community_hp_nav layout.
 * onCreateViewHolder delegates to createNavHolder, the one method a subclass overrides to supply
 * another CommunityNavHolder; the type argument is passed along but not used here.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;


import com.pelverix.R;
import com.pelverix.holder.CommunityNavHolder;
import com.pelverix.model.CommunityHomePageItem;
import com.pelverix.holder.AbstractBookItemHolder;

public class CommunityNavAdapter extends GridAdapter {
    public CommunityNavAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onDestory() {

    }

    @Override
    protected void onInitViewType() {
        this.addViewType(CommunityHomePageItem.class, R.layout.item_community_hp_nav);
    }

    @Override
    protected AbstractBookItemHolder onCreateViewHolder(View view, Context context,int type) {
        return createNavHolder(view,context,type);
    }

    protected CommunityNavHolder createNavHolder(View view, Context context, int type){
        return new CommunityNavHolder(view,context);
    }
}
