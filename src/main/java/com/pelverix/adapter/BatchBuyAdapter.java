/*
 * Binds BatchBuyItem entries to a single row layout. Each row carries a ToggleState as its
 * per-item state. The base adapter reads the class-to-layout mapping from onInitViewType and asks
 * onCreateViewHolder for a BatchBuyViewHolder around each inflated row.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.BatchBuyViewHolder;
import com.pelverix.holder.ToggleState;
import com.pelverix.model.BatchBuyItem;

public class BatchBuyAdapter extends MyBaseAdapter<BatchBuyItem, ToggleState> {

    public BatchBuyAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        addViewType(BatchBuyItem.class, R.layout.item_recharge_batch_buy);
    }

    @Override
    protected BaseViewHolder<BatchBuyItem, ToggleState> onCreateViewHolder(View view, Context ctx) {
        return new BatchBuyViewHolder(view, ctx);
    }

    @Override
    protected void onDestory() {

    }
}
