/*
 * Single-type MyBaseAdapter for voucher detail rows. Each VouchersDetailInfo is inflated from
 * item_my_vouchers_detail and bound through VouchersDetailViewHolder, with Void as the holder's
 * second type parameter.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.VouchersDetailViewHolder;
import com.pelverix.model.VouchersDetailInfo;

public class VouchersDetailAdapter extends MyBaseAdapter<VouchersDetailInfo, Void> {

    public VouchersDetailAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        this.addViewType(VouchersDetailInfo.class, R.layout.item_my_vouchers_detail);
    }

    /**
     * Returns a new holder for every row view that MyBaseAdapter inflates from the single
     * registered layout.
     */
    @Override
    protected BaseViewHolder<VouchersDetailInfo, Void> onCreateViewHolder(View root, Context context) {
        return new VouchersDetailViewHolder(root, context);
    }

    @Override
    protected void onDestory() {

    }
}
