/*
 * Builds a list from four kinds of rows: title strings, a look-all entry, an empty-comment
 * placeholder and comments. getLayoutForData picks a layout from the item's class, and for
 * comments also from the comment type. createViewHolder picks the holder with the same class
 * checks, so adding a row kind needs a binding, a layout branch and a holder branch.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.pelverix.R;
import com.pelverix.holder.EmptyHolder2;
import com.pelverix.holder.EmptyHolderAlt;
import com.pelverix.holder.PHCommentViewHolder;
import com.pelverix.holder.StringTitleHolder;
import com.pelverix.model.PHCommentEmptyItem;
import com.pelverix.model.PHCommentInfo;
import com.pelverix.model.PersonHomePageLookAllItem;
import com.pelverix.model.StringItem;

import java.util.Set;
import com.pelverix.holder.BaseItemViewHolder;

public class PersonHomeAdapter2 extends ItemBaseAdapter {
    public PersonHomeAdapter2(Context context) {
        super(context);
    }

    @Override
    protected void initViewTypes() {
        addBind(StringItem.class,R.layout.item_ph_title_layout);
        addBind(PersonHomePageLookAllItem.class,R.layout.item_ph_look_all);
        addBind(PHCommentEmptyItem.class, R.layout.item_ph_comment_empty_layout);
        addBind(PHCommentInfo.class,R.layout.item_ph_comment_layout);
        addBind(PHCommentInfo.class,R.layout.item_ph_comment_layout_no_praise);
    }

    @Override
    protected int getLayoutForData(Object data, Set<Integer> initializedViewTypes) {
        // This default covers comments and any class not matched below, so the method always
        // returns a layout bound in initViewTypes.
        int res=R.layout.item_ph_comment_layout;

        if(data instanceof StringItem){
            res=R.layout.item_ph_title_layout;
        }else if(data instanceof PersonHomePageLookAllItem){
            res=R.layout.item_ph_look_all;
        }else if(data instanceof PHCommentEmptyItem){
            res=R.layout.item_ph_comment_empty_layout;
        }else if(data instanceof PHCommentInfo){
            PHCommentInfo pCommentInfo=(PHCommentInfo)data;
            int commentType=pCommentInfo.getCommentType();
            // only comment types 0, 2 and 4 use the layout with praise
            if(commentType!=0&&commentType!=2&&commentType!=4){
                res=R.layout.item_ph_comment_layout_no_praise;
            }
        }

        return res;
    }

    @Override
    protected void onDestroy() {

    }

    @Override
    protected BaseItemViewHolder createViewHolder(View convertView,Context context, int viewType,Object item) {
        if(item instanceof StringItem){
            return new StringTitleHolder(convertView,context);
        }else if(item instanceof PersonHomePageLookAllItem){
            return new EmptyHolderAlt(convertView,context);
        }else if(item instanceof PHCommentEmptyItem){
            return new EmptyHolder2(convertView,context);
        }
        // Reached by PHCommentInfo under either comment layout, and by any other item that no
        // branch above matches.
        return new PHCommentViewHolder(convertView, context);
    }
}
