/*
 * Binds one batch-purchase option row: a title, an optional coupon line whose wording and
 * highlighting depend on the item's count, and a selected or unselected look taken from the row's
 * ToggleState. onBindItem and onRefreshView both run bindContent, so a refresh redraws the text,
 * the coupon line and the selection state from the current item. The bottom layout copies the
 * coupon line's final visibility, so it is hidden whenever no coupon line is shown.
 */
package com.pelverix.holder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.core.sdk.ui.holder.BaseViewHolder;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.model.BatchBuyItem;

public class BatchBuyViewHolder extends BaseViewHolder<BatchBuyItem, ToggleState> {

    TextView titleText;

    TextView couponText;

    CheckBox checkBox;

    View contentLayout;

    View dividerLine;

    View bottomLayout;

    public BatchBuyViewHolder(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    protected void onInitViews(View itemView) {
        titleText = (TextView) this.find(R.id.item_batch_buy_tv);
        checkBox = (CheckBox) this.find(R.id.item_batch_buy_cb);
        contentLayout = this.find(R.id.item_batch_buy_content_layout);
        couponText = (TextView) this.find(R.id.item_batch_buy_coupon_tv);
        dividerLine = find(R.id.item_batch_buy_divider_line);
        dividerLine.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        bottomLayout = find(R.id.item_batch_buy_bottom_layout);

    }

    @Override
    protected void onBindItem() {
        bindContent();
        checkImageResource();
    }

    private void checkImageResource() {
        BatchBuyItem batchBuyItem = this.getItem().getData();
        if (batchBuyItem.getImgResourceId() != 0) {
        }
    }

    /**
     * The count branches below are tested in order, so the first match wins: 40 gets plain text,
     * any count of 100 or more gets the highlighted form, 0 gets the highlighted form with a
     * longer prefix, 11 to 99 (other than 40) get plain text, -1 gets a fixed message, and every
     * other count (1 to 10, or negatives other than -1) hides the coupon line and the divider.
     */
    private void bindContent() {
        BatchBuyItem batchBuyItem = this.getItem().getData();
        titleText.setText(batchBuyItem.getText());
        String couponTextStr = batchBuyItem.getCouponText();
        if (StringUtil.isNotEmpty(couponTextStr)) {
            couponText.setVisibility(View.VISIBLE);
            dividerLine.setVisibility(View.VISIBLE);
            if (batchBuyItem.getCount() == 40) {
                couponText.setText("省 " + couponTextStr + " 金币");
            } else if (batchBuyItem.getCount() >= 100) {
                SpannableString spannableString = new SpannableString("省 " + couponTextStr + " 金币");
                // The span covers only the coupon value. The prefix "省 " is two characters long,
                // so for a coupon text "15" the colored, bold range is [2, 4).
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ff981d")), 2, 2 + couponTextStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), 2, 2 + couponTextStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                couponText.setText(spannableString);
            } else if (batchBuyItem.getCount() == 0) {
                SpannableString spannableString = new SpannableString("最高省 " + couponTextStr + " 金币");
                // Here the prefix "最高省 " is four characters long, so a coupon value "30" is
                // highlighted over [4, 6).
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ff981d")), 4, 4 + couponTextStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), 4, 4 + couponTextStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                couponText.setText(spannableString);
            } else if (batchBuyItem.getCount() > 10) {
                couponText.setText("省 " + couponTextStr + " 金币");
            } else if (batchBuyItem.getCount() == -1) {
                // This message does not use the coupon value. It is reached only when the coupon
                // text is non-empty, because the outer check runs first.
                SpannableString spannableString = new SpannableString("开通VIP可免费读本书");
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ff981d")), 0,
                        "开通VIP可免费读本书".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                couponText.setText(spannableString);
            } else {
                couponText.setText("");
                couponText.setVisibility(View.GONE);
                dividerLine.setVisibility(View.GONE);
            }
        } else {
            couponText.setText("");
            couponText.setVisibility(View.GONE);
            dividerLine.setVisibility(View.GONE);
        }
        // Copies whichever state the branches above left on couponText, VISIBLE or GONE.
        bottomLayout.setVisibility(couponText.getVisibility());

        // A null state counts as unselected. The selection sets both the border drawable and the
        // checkbox, and an unselected row hides the checkbox instead of showing it unchecked. Any
        // exception here is printed and swallowed, which leaves the selection views as they were.
        try {
            ToggleState toggleState = this.getItem().getState();
            boolean isSelected = toggleState != null && toggleState.getSelected();
            contentLayout.setBackgroundResource(isSelected ? R.drawable.sh_layout_batch_buy_border_only_selected : R.drawable.sh_layout_batch_buy_border_only);
            checkBox.setChecked(isSelected);

            checkBox.setVisibility(isSelected ? View.VISIBLE : View.GONE);

        } catch (Exception e) {
            e.printStackTrace();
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
        // A refresh re-runs the whole content bind, including the selection state, so changing a
        // row's ToggleState and then refreshing updates its border and checkbox.
        bindContent();
    }

    @Override
    protected void onDestroy() {

    }
}
