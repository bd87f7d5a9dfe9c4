/*
 * Displays a category's name and icon. onBindItem sets both, while onRefreshView rewrites only the
 * name and leaves the icon as last bound. onDestroy drops the view references, so no bind may
 * follow it.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.model.Category;
import com.pelverix.util.ImageLoaderUtil;

public class CategoryHolder extends BaseViewHolder<Category, ItemState> {


	ImageView iconView;

	TextView nameView;


	private final String tag = CategoryHolder.class.getSimpleName();


	public CategoryHolder(View convertView, Context context) {
		super(convertView, context);
	}

	@Override
	protected void onInitViews(View convertView) {
		iconView = find(R.id.item_category_list_iv);
		nameView = find(R.id.item_category_list_tv);
	}

	@Override
	protected void onBindItem() {
		bindName();
		bindIcon();
	}

	@Override
	protected void onResetViews() {

	}

	@Override
	protected void onRecycleItem() {

	}

	@Override
	protected void onRefreshView() {
		bindName();
	}

	@Override
	protected void onDestroy() {
		onRecycleItem();
		iconView = null;
		nameView = null;
	}

	private void bindName() {
		Category category= (Category) getItem().getData();
		nameView.setText(category.getName());
	}

	private void bindIcon() {
		Category category= (Category) getItem().getData();
		// A negative id hides the icon but keeps its space.
		if(category.getId()<0){
			iconView.setVisibility(View.INVISIBLE);
		}else{
			iconView.setVisibility(View.VISIBLE);
			// For any non-negative id, a positive local resource id takes priority over a remote
			// image.
			if(category.getImgResId()>0){
				iconView.setImageResource(category.getImgResId());
			}else {
				// Id 0 without a positive resource sets no image, so the view keeps its previous
				// picture; other ids load the generic image URL.
				if(category.getId()==0){
					if(category.getImgResId()>0){
						iconView.setImageResource(category.getImgResId());
					}
				}else{
					ImageLoaderUtil.displayCategoryImage(category.getGenericImageUrl(),category,iconView);
				}
			}
		}
	}
}
