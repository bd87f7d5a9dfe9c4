/*
 * Renders a cloud shelf category row with its name, a book count and separator lines. onBindItem
 * and onRefreshView both run bindData, which reads the UserCloudBFCategory payload and sets the
 * text and visibility. The other hooks do no work.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.model.UserCloudBFCategory;

public class UserCloudCategoryHolder extends BaseViewHolder<UserCloudBFCategory, Void> {

	TextView nameView;
	TextView descView;
	TextView lineView;
	TextView lineSView;
	TextView topLineView;

	private final String tag = UserCloudCategoryHolder.class.getSimpleName();

	public UserCloudCategoryHolder(View itemView, Context context) {
		super(itemView, context);
	}

	@Override
	protected void onInitViews(View itemView) {
		nameView = (TextView) find(R.id.item_uc_bf_ca_list_tv_name);
		descView = (TextView) find(R.id.item_uc_bf_ca_list_tv_desc);
		lineView = (TextView) find(R.id.item_uc_bf_ca_list_tv_line);
		lineSView = (TextView) find(R.id.item_uc_bf_ca_list_tv_line_s);
		topLineView = (TextView) find(R.id.item_uc_bf_ca_list_tv_top_line);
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
		onRecycleItem();
	}

	private void bindData() {
		UserCloudBFCategory category = getItem().getData();
		// A null category leaves the row as it was previously bound.
		if (category != null) {
			nameView.setText(category.getCategory().getName());
			String descFormat = "%d本";
			// The count fills the %d slot of the format; for example, 12 becomes "12本". The count
			// must therefore be an integer type, or String.format throws.
			descView.setText(String.format(descFormat, category.getCount()));

			// Both branches set visibility explicitly, so a reused row never keeps the previous
			// row's top line.
			if (category.isShowTopLine()) {
				topLineView.setVisibility(View.VISIBLE);
			} else {
				topLineView.setVisibility(View.GONE);
			}
			// lineView and lineSView are exclusive, so exactly one of the two is visible after
			// binding.
			if (category.isShowLine()) {
				lineView.setVisibility(View.VISIBLE);
				lineSView.setVisibility(View.GONE);
			} else {
				lineView.setVisibility(View.GONE);
				lineSView.setVisibility(View.VISIBLE);
			}
		}
	}

}
