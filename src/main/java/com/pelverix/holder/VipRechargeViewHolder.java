/*
 * Renders one VIP recharge option: the number of days, the current price, a struck-through old
 * price, and a border that marks the selected option. Binding and refreshing both run bindData, so
 * changing the item's VipRechargeState and refreshing redraws the border.
 */
package com.pelverix.holder;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.model.VipRechargeItem;

public class VipRechargeViewHolder extends BaseViewHolder<VipRechargeItem, VipRechargeState>{

    TextView dayNumView,newPriceView;

    TextView oldPriceView;

    View dividerView;

    public VipRechargeViewHolder(View rootView, Context context) {
        super(rootView, context);
    }

    @Override
    protected void onInitViews(View rootView) {
        dayNumView=find(R.id.item_vip_recharge_day_num);
        newPriceView=find(R.id.item_vip_recharge_new_price);
        oldPriceView=find(R.id.item_vip_recharge_old_price);
        dividerView=find(R.id.item_vip_recharge_line_for_septor);
    }

    @Override
    protected void onBindItem() {
       bindData();
    }

    private void bindData(){
        VipRechargeItem item=getItem().getData();
        dayNumView.setText(item.getDayNum()+"天");
        // The cast to int drops the fraction, so a price of 29.9 shows as ￥29.
        newPriceView.setText("￥"+(int)item.getNewPrice());
        Paint paint=oldPriceView.getPaint();
        // ORing in the strike-through flag keeps the paint's other flags.
        paint.setFlags(paint.getFlags()|Paint.STRIKE_THRU_TEXT_FLAG);
        oldPriceView.setText(String.valueOf((int)item.getOldPrice()));

        // The comparison uses the unrounded prices: an old price of 29.9 and a new one of 29.5
        // both display as 29, yet the old price and divider stay visible.
        if(item.getOldPrice() == item.getNewPrice()) {
            oldPriceView.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
        } else {
            oldPriceView.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
        }

        // getState() is used without a null check, so every item must carry a VipRechargeState.
        if(getItem().getState().getSelected()){
            getRootView().setBackgroundResource(R.drawable.sh_layout_recharge_border_only_selected);
        }else{
            getRootView().setBackgroundResource(R.drawable.sh_layout_recharge_border_only);
        }
    }

    @Override
    protected void onResetViews() {

    }

    @Override
    protected void onRecycleItem() {

    }

    @Override
    protected void onRefreshView() {
      bindData();
    }

    @Override
    protected void onDestroy() {

    }
}
