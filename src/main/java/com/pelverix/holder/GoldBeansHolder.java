/*
 * Binds one gold-bean balance record, showing the name, the creation date text and the formatted
 * amount from a BalanceInfo. Other data types are ignored.
 */
package com.pelverix.holder;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.model.BalanceInfo;

public class GoldBeansHolder extends AbstractBookItemHolder{

    private TextView contentView;

    private TextView timeView;

    private TextView countView;

    public GoldBeansHolder(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    protected void onInitViews(View itemView) {
        contentView=findView(R.id.item_my_gold_beans_content);
        timeView=findView(R.id.item_my_gold_beans_time);
        countView=findView(R.id.item_my_gold_beans_count_detail);
    }

    @Override
    protected void onBindItem() {
        Object o=getItem().getData();
        if (o instanceof BalanceInfo) {
            contentView.setText(((BalanceInfo) o).name);
            timeView.setText(((BalanceInfo) o).createDate);
            // getNumInfo supplies the display text for the amount; this holder adds no sign or
            // unit of its own.
            countView.setText(((BalanceInfo) o).getNumInfo());
            // Profit entries use a fixed hex color; all other entries use the col_353C46 resource
            // color. Both branches set a color, so a recycled row never keeps the previous row's
            // color.
            countView.setTextColor(((BalanceInfo) o).isProfit() ? Color.parseColor("#FF5A37") : ContextCompat.getColor(getContext(), R.color.col_353C46));

        }
    }

    @Override
    protected void onResetViews() {

    }

    @Override
    protected void onRefreshView() {

    }

    @Override
    protected void onDestroy() {

    }
}
