/*
 * MsgItem list adapter with two layouts for the same class. getItemLayoutId picks the image layout
 * when the message has an image, and the same MsgCenterViewHolder binds both layouts.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.holder.MsgCenterViewHolder;
import com.pelverix.model.MsgItem;

import java.util.Set;
import com.pelverix.holder.BaseItemViewHolder;

public class MsgCenterAdapter extends ItemBaseAdapter {
    public MsgCenterAdapter(Context context) {
        super(context);
    }


    @Override
    protected void onInitViewType() {
        // Both layouts are registered under MsgItem so each becomes a separate view type.
        addViewType(MsgItem.class, R.layout.item_msg_center_list_new);
        addViewType(MsgItem.class, R.layout.item_msg_center_list_new_img);
    }

    @Override
    protected BaseItemViewHolder createViewHolder(View root, Context context, int itemType, Object item) {
        // One holder class serves both layouts, so it has to cope with the image view being
        // present or not.
        return new MsgCenterViewHolder(root, context);
    }

    @Override
    protected void onDestory() {

    }

    /**
     * A MsgItem whose getImg is non-empty, as judged by StringUtil.isNotEmpty, gets
     * item_msg_center_list_new_img. Messages without an image, and any non-MsgItem item, get
     * item_msg_center_list_new.
     */
    @Override
    protected int getItemLayoutId(Object item, Set<Integer> layouts) {

        int rsFinal = R.layout.item_msg_center_list_new;

        if (item instanceof MsgItem) {
            MsgItem msgItem = (MsgItem) item;
            if (StringUtil.isNotEmpty(msgItem.getImg())) {
                return R.layout.item_msg_center_list_new_img;
            }
        }
        return rsFinal;
    }
}
