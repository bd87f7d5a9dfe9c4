/*
 * Single-type MyBaseAdapter listing PayType options. Rows use item_pay_type and are bound by
 * PayTypeViewHolder, whose second type parameter is ToggleState rather than Void as in the other
 * adapters here.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.PayTypeViewHolder;
import com.pelverix.holder.ToggleState;
import com.pelverix.model.PayType;

public class PayTypeAdapter extends MyBaseAdapter<PayType, ToggleState> {

    public PayTypeAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        addViewType(PayType.class, R.layout.item_pay_type);
    }

    /**
     * The holder's ToggleState parameter must match the adapter's second type parameter.
     */
    @Override
    protected BaseViewHolder<PayType, ToggleState> onCreateViewHolder(View root, Context context) {
        return new PayTypeViewHolder(root, context);
    }

    @Override
    protected void onDestory() {

    }
}
