/*
 * Binds a recharge option: the price, an optional gift-VIP suffix, the coin amount, an optional
 * voucher bonus, a corner tag, and a selected or unselected border. Bind and refresh both run
 * updatePriceViews, which subclasses can override, and getPriceText is the hook that decides the
 * price string. rightTagView is protected so that a subclass can restyle the tag after this method
 * has set it.
 */
package com.pelverix.holder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.divider.BaseItemHolder;
import com.pelverix.model.recharge.RecItem;

public class RechargeItemHolder extends BaseItemHolder {
    TextView goldCountView;
    TextView priceView;
    TextView descView;
    View contentLayout;
    protected TextView rightTagView;

    public RechargeItemHolder(View view, Context context) {
        super(view, context);
    }

    @Override
    protected void onInitViews(View view) {
        goldCountView = (TextView) findView(R.id.tmp_act_goldcoin_rechrage_gold_numer);
        priceView = (TextView) findView(R.id.tmp_act_goldcoin_rechrage_gold_price);
        descView = (TextView) findView(R.id.tmp_act_goldcoin_rechrage_gold_desc);
        contentLayout = findView(R.id.item_recharge_content_layout);
        rightTagView = (TextView) findView(R.id.tmp_act_goldcoin_rechrage_right_tv);
    }


    @Override
    protected void onBindItem() {
        updatePriceViews();
    }

    protected String getPriceText(RecItem item) {
        return item.getShowPriceText();
    }

    /**
     * The data is cast without a null check, so this method expects a RecItem to be bound.
     */
    protected void updatePriceViews() {
        RecItem recItem = (RecItem) getItem().getData();
        String orgVipText = "";

        // The suffix (赠VIP) is added only when getVipCount is above 0; otherwise it stays empty.
        if (recItem.getVipCount() > 0) {
            orgVipText = "(赠VIP)";
        }

        String orgPriceText = getPriceText(recItem);

        // 当没有额外赠送VIP，或者存在折扣时
        if(StringUtil.isEmpty(orgVipText)||recItem.hasDiscount()){
            //简单设置一下文字
            SpannableString ss_orgPrice_Str = new SpannableString(orgPriceText);
            //价格文字加粗
            ss_orgPrice_Str.setSpan(new StyleSpan(Typeface.BOLD), 0, orgPriceText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            priceView.setText(ss_orgPrice_Str);
        }else{
            // With the suffix, the price part is 17dip, the suffix is 13dip, and the whole string
            // is bold, e.g. 30元 plus (赠VIP) gives spans 0 to 3 and 3 to 9.
            SpannableString ss_orgPrice_Str = new SpannableString(orgPriceText + orgVipText);
            ss_orgPrice_Str.setSpan(new AbsoluteSizeSpan(13, true), orgPriceText.length(), orgPriceText.length() + orgVipText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss_orgPrice_Str.setSpan(new AbsoluteSizeSpan(17, true), 0, orgPriceText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            //价格文字加粗
            ss_orgPrice_Str.setSpan(new StyleSpan(Typeface.BOLD), 0, orgPriceText.length() + orgVipText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            priceView.setText(ss_orgPrice_Str);
        }

        int orgCoupon = recItem.getCoupon();
        String orgGoldCount = recItem.getCoin() + "金币";
        // The coin line reads e.g. 100金币, and a coupon of 5 adds +5代金券 in the description; a
        // coupon of 0 or less clears it.
        String orgCouponText = orgCoupon > 0 ? ("+" + orgCoupon + "代金券") : "";
        goldCountView.setText(orgGoldCount);
        descView.setText(orgCouponText);
        String shenHeMoneyText = recItem.getSaveMoneyLabel();

        // An empty save-money label hides the tag. Otherwise the tag's shape background is
        // recoloured: 首充, after trimming, gets its own colour, and any other label gets the second
        // colour.
        if (StringUtil.isNotEmpty(shenHeMoneyText)) {
            rightTagView.setText(shenHeMoneyText);
            rightTagView.setVisibility(View.VISIBLE);

            Drawable bgDrawable = rightTagView.getBackground();
            if (bgDrawable instanceof GradientDrawable) {
                GradientDrawable gradientDrawable = (GradientDrawable) bgDrawable;
                //此处颜色写死，作为特殊处理
                gradientDrawable.setColor(Color.parseColor(shenHeMoneyText.trim().equals("首充")?"#d7b282":"#f17058"));
                rightTagView.setBackgroundDrawable(gradientDrawable);
            }

        } else {
            rightTagView.setVisibility(View.GONE);
        }

        try {
            // A null state counts as unselected, and any exception from the cast or the background
            // change is caught and printed.
            ToggleState tmpState = (ToggleState) getItem().getState();
            boolean isSelected = false;
            if (tmpState != null) {
                isSelected = tmpState.getSelected();
            }
            if (isSelected) {
                contentLayout.setBackgroundResource(R.drawable.sh_layout_recharge_border_only_selected);
            } else {
                contentLayout.setBackgroundResource(R.drawable.sh_layout_recharge_border_only);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResetViews() {

    }

    @Override
    protected void onRefreshView() {
        updatePriceViews();
    }

    @Override
    protected void onRecycleItem() {

    }

    @Override
    public void onDestroy() {

    }
}
