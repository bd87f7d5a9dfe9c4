/*
 * Shows one VIP purchase option: its level name, its current price, and the original price when
 * the two differ. A refresh rebinds nothing.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.model.VipRechargeItem;

public class VipRechargeHolder extends BaseItemViewHolder {


    public VipRechargeHolder(View parentView, Context context) {
        super(parentView, context);
    }

    TextView levelView, oldPriceView, newPriceView;

    @Override
    protected void initViews(View rootView) {
        levelView = findView(R.id.item_open_vip_list_term);
        oldPriceView = findView(R.id.item_open_vip_list_cost);
        newPriceView = findView(R.id.item_open_vip_list_curr_cost);
    }

    @Override
    protected void onBindItem() {
        // The data is cast straight to VipRechargeItem, so this holder must be bound only to such
        // items.
        VipRechargeItem vipRechargeItem = (VipRechargeItem) getItem().getData();
        if (vipRechargeItem != null) {
            levelView.setText(vipRechargeItem.getLevelName());
            // Both prices are cast to int, which drops any fraction before display and comparison,
            // e.g. 29.9 shows as 29元.
            int oldprice = (int) vipRechargeItem.getOldPrice();
            int newPrice = (int) vipRechargeItem.getNewPrice();
            newPriceView.setText(newPrice + "元");
            if (oldprice != newPrice) {
                oldPriceView.setText(oldprice + "元");
                oldPriceView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the old price's space in the layout, so the row keeps its shape
                // when there is no discount.
                oldPriceView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected void onRecycleItem() {

    }

    @Override
    protected void onRefreshView() {

    }

    @Override
    protected void onDestroyItem() {

    }
}
