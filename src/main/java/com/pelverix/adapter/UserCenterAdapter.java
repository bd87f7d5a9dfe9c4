/*
 * Builds a user-center list from UserCenterItem entries whose item type selects both the row
 * layout and the holder. The types are vip, normal, task center, and three spacer kinds.
 * getLayoutId and createItemHolder test the same six types, so adding a type means registering its
 * layout and extending both methods in step.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.pelverix.R;
import com.pelverix.holder.UserCenterItemHolder;
import com.pelverix.holder.UserCenterReadPointHolder;
import com.pelverix.holder.UserCenterSpaceHolder;
import com.pelverix.holder.UserCenterVipHolder;
import com.pelverix.model.UserCenterItem;

import java.util.Set;
import com.pelverix.holder.BaseItemViewHolder;

public class UserCenterAdapter extends ItemBaseAdapter {

    public UserCenterAdapter(Context context) {
        super(context);
    }

    @Override
    protected void initViewTypes() {
        // All six layouts are registered under the same class, so only getLayoutId can tell the
        // rows apart.
        addViewType(UserCenterItem.class, R.layout.item_user_center_vip);
        addViewType(UserCenterItem.class, R.layout.item_user_center_normal);
        addViewType(UserCenterItem.class, R.layout.item_user_center_empty);
        addViewType(UserCenterItem.class, R.layout.item_user_center_empty_max);
        addViewType(UserCenterItem.class, R.layout.item_user_center_task);
        addViewType(UserCenterItem.class, R.layout.item_user_center_empty_item);
    }


    @Override
    protected BaseItemViewHolder createItemHolder(View convertView, Context context, int type, Object bindDataType) {
        // The three spacer types all use UserCenterSpaceHolder over their own layouts. For
        // example, empty_line_max pairs item_user_center_empty_max with that holder, while
        // task_center gets UserCenterReadPointHolder. Data that is not a UserCenterItem, or a type
        // not listed here, yields null.
        if(bindDataType instanceof  UserCenterItem){
            UserCenterItem userCenterItem = (UserCenterItem) bindDataType;
            if(userCenterItem.getItemType()== UserCenterItem.Item_Type.vip){
                return new UserCenterVipHolder(convertView,context);
            }else if(userCenterItem.getItemType()== UserCenterItem.Item_Type.normal){
                return new UserCenterItemHolder(convertView,context);
            }else if(userCenterItem.getItemType()== UserCenterItem.Item_Type.empty_line){
                return new UserCenterSpaceHolder(convertView,context);
            }else if(userCenterItem.getItemType() == UserCenterItem.Item_Type.empty_line_max){
                return new UserCenterSpaceHolder(convertView,context);
            }else if(userCenterItem.getItemType() == UserCenterItem.Item_Type.empty_item){
                return new UserCenterSpaceHolder(convertView,context);
            }else if(userCenterItem.getItemType()== UserCenterItem.Item_Type.task_center){
                return new UserCenterReadPointHolder(convertView,context);
            }
        }
        return null;
    }

    @Override
    protected int getLayoutId(Object bindDataType, Set<Integer> showingTypes) {
        // Each item type maps to exactly one layout, matching the holder chosen in
        // createItemHolder.
        if(bindDataType instanceof UserCenterItem){
            UserCenterItem userCenterItem = (UserCenterItem) bindDataType;
            if(userCenterItem.getItemType()== UserCenterItem.Item_Type.vip){
                return R.layout.item_user_center_vip;
            }else if(userCenterItem.getItemType()== UserCenterItem.Item_Type.normal){
                return R.layout.item_user_center_normal;
            }else if(userCenterItem.getItemType()== UserCenterItem.Item_Type.empty_line){
                return R.layout.item_user_center_empty;
            }else if(userCenterItem.getItemType()== UserCenterItem.Item_Type.empty_line_max){
                return R.layout.item_user_center_empty_max;
            }else if(userCenterItem.getItemType()== UserCenterItem.Item_Type.task_center){
                return R.layout.item_user_center_task;
            }else if(userCenterItem.getItemType()== UserCenterItem.Item_Type.empty_item){
                return R.layout.item_user_center_empty_item;
            }
        }
        // Data that is not a UserCenterItem, or a type not listed above, falls back to the base
        // adapter's choice.
        return super.getLayoutId(bindDataType, showingTypes);
    }

    @Override
    protected void onDestroy() {

    }
}
