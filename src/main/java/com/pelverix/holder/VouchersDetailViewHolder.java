/*
 * Binds a voucher history row: the amount, the time it was obtained and its source, each written
 * into a fixed label. Bind and refresh share bindData.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.core.sdk.ui.holder.BaseViewHolder;
import com.core.sdk.utils.DateUtil;
import com.pelverix.R;
import com.pelverix.model.VouchersDetailInfo;

public class VouchersDetailViewHolder extends BaseViewHolder<VouchersDetailInfo, Void> {

    TextView goldNumberView;
    TextView fromView;
    TextView dateView;


    public VouchersDetailViewHolder(View itemView, Context context) {
        super(itemView, context);

    }

    @Override
    protected void onInitViews(View view) {
        goldNumberView = (TextView) this.find(R.id.item_vouchers_detail_gold_number);
        fromView = (TextView) this.find(R.id.item_vouchers_detail_from);
        dateView = (TextView) this.find(R.id.item_vouchers_detail_date);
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
        goldNumberView = null;
    }

    private void bindData() {

        // Binding stops when there is no item or no data, and the views keep their previous text.
        if (getItem() == null || getItem().getData() == null) {
            return;
        }

        VouchersDetailInfo vouchersDetailInfo = (VouchersDetailInfo) getItem().getData();
        //代金券数量
        if (vouchersDetailInfo != null) {
            // The amount is formatted with %d.
            goldNumberView.setText(String.format("%d代金券", vouchersDetailInfo.getCoupon()));
            //日期
            dateView.setText(String.format("获得时间:%s", DateUtil.formatDate(vouchersDetailInfo.getAddTime())));
            //来自
            fromView.setText(String.format("来自:%s", vouchersDetailInfo.getSource()));
        }
    }
}
