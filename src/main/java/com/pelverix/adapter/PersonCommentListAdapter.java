/*
 * Lists PHCommentInfo entries and, for each comment, picks either a layout with praise or one
 * without from its comment type. Both layouts use PHCommentTimeViewHolder.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.pelverix.R;
import com.pelverix.holder.PHCommentTimeViewHolder;
import com.pelverix.model.PHCommentInfo;

import java.util.Set;
import com.pelverix.holder.BaseItemViewHolder;

public class PersonCommentListAdapter extends ItemBaseAdapter {
    public PersonCommentListAdapter(Context context) {
        super(context);
    }

    @Override
    protected void initViewTypes() {
        addBind(PHCommentInfo.class,R.layout.item_ph_comment_list_layout);
        addBind(PHCommentInfo.class,R.layout.item_ph_comment_list_layout_no_praise);
    }

    @Override
    protected int getLayoutForData(Object data, Set<Integer> initializedViewTypes) {
        int res= R.layout.item_ph_comment_list_layout;
        // The cast assumes every item is a PHCommentInfo; an item of any other class throws
        // ClassCastException here.
        PHCommentInfo pCommentInfo=(PHCommentInfo)data;
        int commentType=pCommentInfo.getCommentType();
        // only comment types 0, 2 and 4 use the layout with praise
        if(commentType!=0&&commentType!=2&&commentType!=4){
            // For example, type 3 ends up here, while type 2 keeps the default set above.
            res=R.layout.item_ph_comment_list_layout_no_praise;
        }
        return res;
    }

    @Override
    protected BaseItemViewHolder createViewHolder(View convertView,Context context, int viewType,Object data) {
        return new PHCommentTimeViewHolder(convertView,context);
    }

    @Override
    protected void onDestroy() {

    }
}
