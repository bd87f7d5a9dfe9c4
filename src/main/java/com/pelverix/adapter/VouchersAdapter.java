/*
 * Single-type MyBaseAdapter listing VouchersInfo entries. Each row is inflated from
 * item_my_vouchers and bound by VouchersViewHolder, with no extra per-row state (Void).
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.VouchersViewHolder;
import com.pelverix.model.VouchersInfo;

public class VouchersAdapter extends MyBaseAdapter<VouchersInfo, Void> {

    public VouchersAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        this.addViewType(VouchersInfo.class, R.layout.item_my_vouchers);
    }

    @Override
    protected BaseViewHolder<VouchersInfo, Void> onCreateViewHolder(View root, Context context) {
        return new VouchersViewHolder(root, context);
    }

    /**
     * Nothing to release; the adapter declares no fields of its own.
     */
    @Override
    protected void onDestory() {

    }
}
