/*
 * Binds VipPermissonItem entries to one permission row layout through a VipPermissionViewHolder.
 * Each row carries a ToggleState as its per-item state, which the base adapter stores alongside
 * the data.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.ToggleState;
import com.pelverix.holder.VipPermissionViewHolder;
import com.pelverix.model.VipPermissonItem;

public class VipPermissionAdapter extends MyBaseAdapter<VipPermissonItem,ToggleState> {

    

    public VipPermissionAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        addViewType(VipPermissonItem.class, R.layout.item_vip_permisson_ver);
    }

    @Override
    protected BaseViewHolder<VipPermissonItem,ToggleState> onCreateViewHolder(View view, Context ctx) {
        return new VipPermissionViewHolder(view,ctx);
    }

    @Override
    protected void onDestory() {

    }
}
