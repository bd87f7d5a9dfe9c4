/*
 * List adapter for BuyRecord entries using the item_buy_record layout, each bound by a
 * BuyRecordHolder.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.BuyRecordHolder;
import com.pelverix.model.BuyRecord;

public class BuyRecordAdapter extends MyBaseAdapter<BuyRecord, Void> {

    public BuyRecordAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        addViewType(BuyRecord.class, R.layout.item_buy_record);
    }

    /**
     * A new BuyRecordHolder is made for every view handed in, which matches the single BuyRecord
     * type.
     */
    @Override
    protected BaseViewHolder<BuyRecord, Void> onCreateViewHolder(View view, Context context) {
        return new BuyRecordHolder(view, context);
    }

    @Override
    protected void onDestory() {

    }
}
