/*
 * Recharge row that adds a struck-through original price and a discount tag to the base recharge
 * layout. The base update runs first, and this class then overwrites the right tag, so a discount
 * always replaces whatever label the base put there and no discount hides the tag. getPriceText
 * feeds the discounted price into the base price view.
 */
package com.pelverix.holder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import com.core.sdk.utils.NumberUtil;
import com.pelverix.R;
import com.pelverix.model.recharge.RecItem;

public class DiscountRechargeHolder extends RechargeItemHolder {

    private TextView oldPriceView;

    public DiscountRechargeHolder(View view, Context context) {
        super(view, context);
    }

    @Override
    protected void onInitViews(View view) {
        super.onInitViews(view);
        oldPriceView=(TextView)findView(R.id.tmp_act_goldcoin_old_price_tv);
        // OR-ing in the strike-through flag keeps the view's other paint flags intact.
        oldPriceView.setPaintFlags(oldPriceView.getPaintFlags()|Paint.STRIKE_THRU_TEXT_FLAG);
    }

    @Override
    protected void updatePriceViews() {
        RecItem recItem=(RecItem)getItem().getData();
        if(recItem==null){
            return;
        }
        super.updatePriceViews();
        oldPriceView.setText(""+recItem.getShowPriceText());
        if (recItem.hasDiscount()) {
            // getDiscount is divided by 10 for the tag: a discount of 85 gives 8.5折, and a value
            // formatted as 8.0 loses its .0 and reads 8折.
            String discountVal = String.valueOf(NumberUtil.formatNumber(recItem.getDiscount() / 10f, 1));
            discountVal= discountVal.replace(".0","");
            String discountText = discountVal + "折";
            rightTagView.setText(discountText);
            rightTagView.setVisibility(View.VISIBLE);
            Drawable bgDrawable = rightTagView.getBackground();
            if (bgDrawable instanceof GradientDrawable) {
                GradientDrawable gradientDrawable = (GradientDrawable) bgDrawable;
                gradientDrawable.setColor(Color.parseColor("#f17058"));
                rightTagView.setBackgroundDrawable(gradientDrawable);
            }
        } else {
            rightTagView.setVisibility(View.GONE);
        }
    }

    @Override
    protected String getPriceText(RecItem recItem) {
        if(recItem.hasDiscount()){
            String priceText="";
            // Amounts below 1 are shown as they are, with no discount applied; otherwise money
            // times discount over 100 is used, e.g. 30 at 80 gives 24.0, trimmed to 24元.
            if(recItem.getMoney()<1){
                priceText=recItem.getMoney()+"元";
            }else{
                priceText=NumberUtil.formatNumber(recItem.getMoney()*recItem.getDiscount()/100f,1)+"元";
                priceText= priceText.replace(".0","");
            }
            return priceText;
        }
        return super.getPriceText(recItem);
    }
}
