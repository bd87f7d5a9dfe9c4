/*
 * Shows a top community post as a single text: the title of a CommunityHomePagePost goes into the
 * description view, and any other data type leaves the view unchanged.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.model.CommunityHomePagePost;

public class CommunityTopPostViewHolder extends AbstractBookItemHolder {

    TextView descText;

    public CommunityTopPostViewHolder(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    protected void onInitViews(View itemView) {
        this.descText=find(R.id.item_community_hp_top_post_desc);
    }

    @Override
    protected void onBindItem() {
        Object o=this.getItem().getData();
        if(o instanceof CommunityHomePagePost){
            CommunityHomePagePost post=(CommunityHomePagePost)o;
            this.descText.setText(post.getTitle());
        }
    }

    @Override
    protected void onResetViews() {

    }

    @Override
    protected void onRefreshView() {
        // A refresh simply repeats the full bind.
        onBindItem();
    }

    @Override
    protected void onRecycleItem() {

    }

}
