/*
 * Binds a payment option row with a text label and an icon from a PayType item; binding and
 * refresh both run the same update. It extends the generic base holder with PayType as the data
 * type and ToggleState as the state type.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.ui.holder.BaseViewHolder;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.model.PayType;

public class PayTypeHolder extends BaseViewHolder<PayType, ToggleState>
{
    public PayTypeHolder(View view, Context context) {
        super(view, context);
    }

    ImageView iconView;
    TextView textView;



    @Override
    protected void onInitViews(View view) {
        iconView=(ImageView)find(R.id.item_pay_type_iv);
        textView=(TextView)find(R.id.item_pay_type_tv);
    }

    @Override
    protected void onBindItem() {
        updateContent();
    }

    private void updateContent(){
        // Any exception, such as a null item or data of another type, is caught and printed, and
        // the row is left as it was.
        try{
            PayType zhiFuBaoRecItem = (PayType) getItem().getData();
            String shenHeMoneyText = zhiFuBaoRecItem.getText();
            if(StringUtil.isNotEmpty(shenHeMoneyText))
            {
                textView.setText(shenHeMoneyText);
            }
            else
            {
                textView.setText("");
            }
            // Only a positive resource id is applied, so an icon of 0 leaves the image view's
            // current drawable in place.
            if(zhiFuBaoRecItem.getIcon()>0){
                iconView.setImageResource(zhiFuBaoRecItem.getIcon());
            }
        }catch (Exception e){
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
        updateContent();
    }

    @Override
    protected void onDestroy() {

    }
}
