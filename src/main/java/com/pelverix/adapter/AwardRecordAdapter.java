/*
 * Shows award records in a list: AwardRecordItem models are paired with item_award_record_layout,
 * and each row view is bound by an AwardRecordViewHolder built on the given context.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.pelverix.R;
import com.pelverix.holder.AwardRecordViewHolder;
import com.pelverix.model.AwardRecordItem;
import com.pelverix.holder.BaseItemViewHolder;

public class AwardRecordAdapter extends ItemBaseAdapter {
    public AwardRecordAdapter(Context context) {
        super(context);
    }

    @Override
    protected void registerViewTypes() {
        addViewType(AwardRecordItem.class, R.layout.item_award_record_layout);
    }

    @Override
    protected BaseItemViewHolder createViewHolder(View view, Context context, int viewType, Object model) {
        // viewType and model are ignored because only one item type is registered, so every row
        // gets the same holder class.
        return new AwardRecordViewHolder(view, context);
    }

    @Override
    protected void onDestroy() {

    }
}
