/*
 * ItemBaseAdapter for VIP recharge options. Every VipRechargeItem row uses item_open_vip_list and
 * is bound by VipRechargeHolder.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.pelverix.R;
import com.pelverix.holder.VipRechargeHolder;
import com.pelverix.model.VipRechargeItem;
import com.pelverix.holder.BaseItemViewHolder;

/**
 * Vip充值列表样式
 */
public class VipRechargeAdapter extends ItemBaseAdapter {

    public VipRechargeAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        addViewType(VipRechargeItem.class, R.layout.item_open_vip_list);
    }

    /**
     * itemType and item are ignored; only one layout and holder exist.
     */
    @Override
    protected BaseItemViewHolder createViewHolder(View root, Context context, int itemType, Object item) {
        return new VipRechargeHolder(root, context);
    }

    @Override
    protected void onDestory() {

    }
}
