/*
 * Binds VipRechargeItem entries to one recharge row layout through a VipRechargeViewHolder. Each
 * row carries a VipRechargeState as its per-item state, and the base adapter drives inflation and
 * binding.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.VipRechargeState;
import com.pelverix.holder.VipRechargeViewHolder;
import com.pelverix.model.VipRechargeItem;

public class VipRechargeAdapter2 extends MyBaseAdapter<VipRechargeItem,VipRechargeState> {

    public VipRechargeAdapter2(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        addViewType(VipRechargeItem.class,R.layout.item_vip_recharge);
    }

    @Override
    protected BaseViewHolder<VipRechargeItem,VipRechargeState> onCreateViewHolder(View view, Context ctx) {
        return new VipRechargeViewHolder(view,ctx);
    }

    @Override
    protected void onDestory() {

    }
}
