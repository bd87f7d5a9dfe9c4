/*
 * Binds one payment-option row: its label and icon come from a PayType item. Bind and refresh do
 * the same work.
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

public class PayTypeViewHolder extends BaseViewHolder<PayType, ToggleState> {

	ImageView iconView;
	
	TextView textView;

	public PayTypeViewHolder(View itemView, Context context) {
		super(itemView, context);
	}

	@Override
	protected void onInitViews(View itemView) {
		this.iconView=(ImageView)this.find(R.id.item_pay_type_iv);
		this.textView=(TextView)this.find(R.id.item_pay_type_tv);
	}

	@Override
	protected void onBindItem() {
		this.bindPayType();
	}

	private void bindPayType(){
	
		try {
			PayType payType=this.getItem().getData();
			String text=payType.getText();
			// Empty text clears the label explicitly, so a recycled row does not keep the previous
			// option's name.
			if(StringUtil.isNotEmpty(text)){
				textView.setText(text);
			}else{
				textView.setText("");
			}
			// Only a positive resource id is applied; otherwise the icon keeps its current image.
			// Any exception in this block is printed and swallowed.
			if(payType.getIcon()>0){
				iconView.setImageResource(payType.getIcon());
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
		this.bindPayType();
	}

	@Override
	protected void onDestroy() {

	}

}
