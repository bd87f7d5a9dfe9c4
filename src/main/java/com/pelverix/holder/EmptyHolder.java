/*
 * Placeholder row holder: every lifecycle step does nothing, so the inflated view appears exactly
 * as laid out, with no data bound.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;


/**Item占位view*/
public class EmptyHolder extends BaseItemViewHolder {

	public EmptyHolder(View convertView, Context context) {
		super(convertView, context);
	}

	@Override
	protected void initViews(View convertView) {
		
	}

	@Override
	protected void bindItem() {
		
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
