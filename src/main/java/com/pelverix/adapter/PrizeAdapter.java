/*
 * Binds Prize entries to one reward-list row through a PrizeHolder, with no per-item state (Void).
 * The base adapter performs inflation and binding.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.PrizeHolder;
import com.pelverix.model.Prize;

public class PrizeAdapter extends MyBaseAdapter<Prize,Void> {

    public PrizeAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        addViewType(Prize.class, R.layout.item_tc_reward_list_layout);
    }

    @Override
    protected BaseViewHolder<Prize,Void> onCreateViewHolder(View view, Context ctx) {
        return new PrizeHolder(view,ctx);
    }

    @Override
    protected void onDestory() {

    }
}
