/*
 * Shows recharge card options as RecItem rows: one layout for plain items and
 * item_recharge_r1_style2 for items where hasDiscount is true. The row holder is picked from the
 * viewType number.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.pelverix.R;
import com.pelverix.divider.BaseItemHolder;
import com.pelverix.divider.BaseRecyclerAdapter;
import com.pelverix.holder.DiscountRechargeHolder;
import com.pelverix.holder.RechargeItemHolder;
import com.pelverix.model.recharge.RecItem;

import java.util.Set;

public class RechargeCardAdapter extends BaseRecyclerAdapter<BaseItemHolder> {

    public RechargeCardAdapter(Context context) {
        super(context);
    }

    @Override
    protected void initViewTypes() {
        addBind(RecItem.class, R.layout.item_recharge_r1);
        addBind(RecItem.class, R.layout.item_recharge_r1_style2);
    }

    @Override
    protected void onDestroy() {

    }

    @Override
    protected int getLayoutForData(Object data, Set<Integer> initializedViewTypes) {
        // The cast assumes every row is a RecItem, the only class bound in initViewTypes.
        RecItem item = (RecItem) data;
        if (item.hasDiscount()) {
            return R.layout.item_recharge_r1_style2;
        }
        return R.layout.item_recharge_r1;
    }

    @Override
    protected BaseItemHolder createViewHolder(View view, Context context, int viewType) {
        // viewType 1 goes with the discount holder, matching the style2 layout bound second. Every
        // other value, 0 included, gets RechargeItemHolder.
        if (viewType == 1) {
            return new DiscountRechargeHolder(view, context);
        }
        return new RechargeItemHolder(view, context);
    }

}
