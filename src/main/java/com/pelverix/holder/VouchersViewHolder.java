/*
 * Binds a voucher card with its expiry date and amount, and switches between an active and a
 * disabled look based on the status code. Status 0 and status 2 each show a stamp image and
 * disable the card. Any other status hides the stamp and keeps the card active. bindData works out
 * the state, and applyStatusColor then sets one color on the number, description, date and right
 * icon, and picks the number background.
 */
package com.pelverix.holder;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.core.sdk.ui.holder.BaseViewHolder;
import com.core.sdk.utils.DateUtil;
import com.pelverix.R;
import com.pelverix.model.VouchersInfo;

public class VouchersViewHolder extends BaseViewHolder<VouchersInfo, Void> {

    TextView dateView;
    TextView numberView;
    TextView numberDescView;
    ImageView statusView;
    LinearLayout numberLayout;
    ImageView rightIconView;

    public VouchersViewHolder(View itemView, Context context) {
        super(itemView, context);

    }

    @Override
    protected void onInitViews(View view) {
        dateView = (TextView) this.find(R.id.item_vouchers_date);
        numberView = (TextView) this.find(R.id.item_vouchers_number);
        numberDescView = (TextView) this.find(R.id.item_vouchers_number_desc);
        statusView = (ImageView) this.find(R.id.item_vouchers_status);
        rightIconView = (ImageView) this.find(R.id.item_vouchers_right_iv);
        numberLayout = (LinearLayout) this.find(R.id.item_vouchers_number_layout);
    }

    @Override
    protected void onBindItem() {
        bindData();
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
        dateView = null;
    }

    private void bindData() {

        // No type check is made; null data skips binding and leaves the views as they were.
        VouchersInfo vouchersInfo = (VouchersInfo) getItem().getData();

        if (vouchersInfo != null) {
            //结束日期
            dateView.setText(String.format("有效期至:%s", DateUtil.formatDate(vouchersInfo.getEndDate(), "yyyy.MM.dd")));
            //代金券数量
            int coupon = vouchersInfo.getCoupon();
            numberView.setText(String.format("%d", coupon));

            boolean isActive = true;
            //状态
            if (vouchersInfo.getStatus() == 0) {
                statusView.setVisibility(View.VISIBLE);
                statusView.setImageResource(R.drawable.icon_vouchers_used);
                isActive = false;
            } else if (vouchersInfo.getStatus() == 2) {
                statusView.setVisibility(View.VISIBLE);
                //已过期
                statusView.setImageResource(R.drawable.icon_vouchers_overd);
                isActive = false;
            } else {
                statusView.setVisibility(View.GONE);
            }
            // Runs on every bind so that a recycled row is switched back in either direction.
            applyStatusColor(isActive);
        }
    }

    /**
     * The active look uses the col_529bff resource and the icon_my_vouchers_bg_n background. The
     * disabled look uses a fixed light grey and the _u background. setColorFilter tints the right
     * icon to match.
     */
    private void applyStatusColor(boolean active) {

        if (active) {
            int activeColor = getMyContext().getResources().getColor(R.color.col_529bff);
            numberView.setTextColor(activeColor);
            numberDescView.setTextColor(activeColor);
            dateView.setTextColor(activeColor);
            rightIconView.setColorFilter(activeColor);
            numberLayout.setBackgroundResource(R.drawable.icon_my_vouchers_bg_n);
        } else {
            int disabledColor =Color.parseColor("#d4d4d4");
            numberView.setTextColor(disabledColor);
            numberDescView.setTextColor(disabledColor);
            dateView.setTextColor(disabledColor);
            rightIconView.setColorFilter(disabledColor);
            numberLayout.setBackgroundResource(R.drawable.icon_my_vouchers_bg_u);
        }

    }
}
