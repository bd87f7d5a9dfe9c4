/*
 * Binds one entry of a small-category grid and uses the holder's position to place separator
 * lines. Nothing is bound when the item or its data is null, and refreshView is empty, so changes
 * appear only on a full bind.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.model.SmallCategory;
import com.pelverix.adapter.AdapterItem2;


public class SmallCategoryHolder extends BaseItemViewHolder {
	
	private TextView entryView;
	
	private View lineView,dividerView;
	
	private ImageView hotFlagView;

	public SmallCategoryHolder(View convertView, Context context) {
		super(convertView, context);
	}

	@Override
	protected void initViews(View convertView) {
		dividerView=findView(R.id.item_fg_book_lib_classify_divider);
		lineView=findView(R.id.item_fg_book_lib_classify_line);
		entryView=(TextView) findView(R.id.item_fg_book_lib_classify_entry);
		hotFlagView=(ImageView) findView(R.id.item_fg_book_lib_classify_hot_flag);
	}
	
	@Override
	protected void bindItem() {
		AdapterItem2 adapterItem2=getAdapterItem();
		if(adapterItem2==null||adapterItem2.getData()==null){
			return;
		}
		SmallCategory category=(SmallCategory) adapterItem2.getData();
		// Positions divisible by 3 hide the line: 0, 3 and 6 hide it, while 1, 2 and 4 show it.
		if(0==(position%3)){
			lineView.setVisibility(View.GONE);
		}else{
			lineView.setVisibility(View.VISIBLE);
		}
		if(category.isHideBaseLine()){
			dividerView.setVisibility(View.GONE);
		}else{
			dividerView.setVisibility(View.VISIBLE);
		}
		// A category marked null keeps the entry's previous text.
		if(!category.isNull()){
			entryView.setText(category.getName());
		}
		// VIP categories leave the hot flag as it was; others show it when hot and keep its space
		// hidden otherwise.
		if(!category.isVip()){
			if(category.isHot()){
				hotFlagView.setVisibility(View.VISIBLE);
			}else{
				hotFlagView.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	@Override
	protected void resetViews() {
		
	}

	@Override
	protected void refreshView() {
		
	}

	@Override
	protected void recycleItem() {
		
	}

}
