/*
 * Single-type MyBaseAdapter for AdvertLocationItem rows. onInitViewType ties that class to the
 * item_msg_center_list layout, and onCreateViewHolder wraps each inflated row in an
 * AdvertLocationViewHolder2. The Void second type parameter means rows carry no extra state.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.AdvertLocationViewHolder2;
import com.pelverix.model.AdvertLocationItem;

/**
 公告广告
 */
public class AdvertLocationAdapter2 extends MyBaseAdapter<AdvertLocationItem,Void> {
    public AdvertLocationAdapter2(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        addViewType(AdvertLocationItem.class,R.layout.item_msg_center_list);
    }

    @Override
    protected BaseViewHolder<AdvertLocationItem, Void> onCreateViewHolder(View root, Context context) {
        return new AdvertLocationViewHolder2(root,context);
    }

    /**
     * Left empty because the adapter keeps no fields of its own to release.
     */
    @Override
    protected void onDestory() {

    }
}
