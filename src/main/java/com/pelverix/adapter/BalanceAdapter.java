/*
 * Grid adapter that shows BalanceInfo items with the item_my_gold_beans_balance layout;
 * onCreateViewHolder ignores the view type and always returns a GoldBeansHolder, matching the
 * single registered item class.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;


import com.pelverix.R;
import com.pelverix.holder.GoldBeansHolder;
import com.pelverix.model.BalanceInfo;
import com.pelverix.holder.AbstractBookItemHolder;

public class BalanceAdapter extends GridAdapter<AbstractBookItemHolder> {
    public BalanceAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onDestory() {

    }

    @Override
    protected void onInitViewType() {
        this.addViewType(BalanceInfo.class, R.layout.item_my_gold_beans_balance);
    }

    @Override
    protected AbstractBookItemHolder onCreateViewHolder(View view, Context context,int type) {
        return new GoldBeansHolder(view,context);
    }
}
