/*
 * Builds the community home page grid from several row kinds: a top post, two dividers and post
 * items that come in three layouts. resolveLayoutId decides which post layout a
 * CommunityHomePagePostItem gets, and onCreateViewHolder maps the resulting view type back to a
 * holder, first by the fixed numbers 0 to 2 and then by comparing the layout id of the type.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;


import com.pelverix.R;
import com.pelverix.holder.CommunityPost2ViewHolder;
import com.pelverix.holder.CommunityPost3ViewHolder;
import com.pelverix.holder.CommunityPost4ViewHolder;
import com.pelverix.holder.CommunityTopPostViewHolder;
import com.pelverix.holder.LoadingViewHolder;
import com.pelverix.holder.RetryViewHolder;
import com.pelverix.model.CommunityHomePagePost;
import com.pelverix.model.CommunityHomePagePostItem;
import com.pelverix.model.Divider_B;
import com.pelverix.model.Divider_S;

import java.util.Set;
import com.pelverix.holder.AbstractBookItemHolder;

public class CommunityHomePageAdapter extends GridAdapter {
    public CommunityHomePageAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onDestory() {

    }

    @Override
    protected void onInitViewType() {
        this.addViewType(CommunityHomePagePost.class, R.layout.item_community_hp_post_1);
        this.addViewType(Divider_B.class, R.layout.layout_5dp_divider);
        this.addViewType(Divider_S.class, R.layout.layout_1dp_divider);
        this.addViewType(CommunityHomePagePostItem.class, R.layout.item_community_hp_post_2);
        this.addViewType(CommunityHomePagePostItem.class, R.layout.item_community_hp_post_3);
        this.addViewType(CommunityHomePagePostItem.class, R.layout.item_community_hp_post_4);
    }

    @Override
    protected AbstractBookItemHolder onCreateViewHolder(View view, Context context,int type) {
        // Types 0, 1 and 2 map straight to the top-post, loading and retry holders; every other
        // type is matched through getLayoutId against the three post layouts, and a type matching
        // none of them yields null.
        return type==0?new CommunityTopPostViewHolder(view,context):
                type==1?new LoadingViewHolder(view,context):
                        type==2?new RetryViewHolder(view,context):
                                getLayoutId(type)==R.layout.item_community_hp_post_2?new CommunityPost2ViewHolder(view,context):
                                        getLayoutId(type)==R.layout.item_community_hp_post_3?new CommunityPost3ViewHolder(view,context):
                                                getLayoutId(type)==R.layout.item_community_hp_post_4?new CommunityPost4ViewHolder(view,context):
                                                null;
    }

    @Override
    protected int resolveLayoutId(Object obj, Set allViewTypeSet, int position) {
        // post items pick their layout from their own layout flag and image count
        if(obj instanceof CommunityHomePagePostItem){
            CommunityHomePagePostItem item=(CommunityHomePagePostItem)obj;
            // Layout flag 0 means item_community_hp_post_4; otherwise one image gives post_2 and
            // any other count, including zero, gives post_3, e.g. flag 1 with three images
            // resolves to post_3.
            return item.getLayout()==0?R.layout.item_community_hp_post_4: item.getImgs().size()==1?R.layout.item_community_hp_post_2:R.layout.item_community_hp_post_3;
        }
        return super.resolveLayoutId(obj,allViewTypeSet,position);
    }
}
