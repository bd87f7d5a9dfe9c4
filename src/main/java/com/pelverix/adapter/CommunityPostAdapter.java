/*
 * Grid adapter that shows CommunityHomePageItem entries with the item_community_hp_post layout.
 * Holder creation goes through createPostHolder, so a subclass can return a different
 * CommunityPostHolder by overriding that method alone; the view type is forwarded but not used by
 * this implementation.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;


import com.pelverix.R;
import com.pelverix.holder.CommunityPostHolder;
import com.pelverix.model.CommunityHomePageItem;
import com.pelverix.holder.AbstractBookItemHolder;

public class CommunityPostAdapter extends GridAdapter {
    public CommunityPostAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onDestory() {

    }

    @Override
    protected void onInitViewType() {
        this.addViewType(CommunityHomePageItem.class, R.layout.item_community_hp_post);
    }

    @Override
    protected AbstractBookItemHolder onCreateViewHolder(View view, Context context,int type) {
        return createPostHolder(view,context,type);
    }

    protected CommunityPostHolder createPostHolder(View view, Context context, int type){
        return new CommunityPostHolder(view,context);
    }
}
