/*
 * Shows one prize winner in a list row: the winner's nickname, and a line made by putting a fixed
 * label in front of the prize name. A bind and a refresh both run the same bindPrize.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.model.Prize;

public class PrizeHolder extends BaseViewHolder<Prize, Void> {

    TextView nameView;

    TextView describeView;

    private final String className = PrizeHolder.class.getSimpleName();

    public PrizeHolder(View rootView, Context context) {
        super(rootView, context);
    }

    @Override
    protected void onInitViews(View rootView) {
        nameView = find(R.id.tv_item_tc_reward_list_user_name);
        describeView = find(R.id.tv_item_tc_reward_list_describe);
    }

    @Override
    protected void onBindItem() {
        bindPrize();
    }

    @Override
    protected void onResetViews() {

    }

    @Override
    protected void onRecycleItem() {

    }

    @Override
    protected void onRefreshView() {
        bindPrize();
    }

    @Override
    protected void onDestroy() {
        onRecycleItem();
    }

    /**
     * 奖品数据绑定到UI
     */
    private void bindPrize() {
        Prize p = getItem().getData();

        // A null prize sets nothing, so a reused row keeps whatever text the previous prize left.
        if (p != null) {
            nameView.setText(p.getNickName());
            describeView.setText("抽奖获得" + p.getPrizeName());
        }
    }
}
