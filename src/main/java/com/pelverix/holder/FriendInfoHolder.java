/*
 * Shows a friend's nickname and signature in a list row. onInitViews looks up the views, then
 * onBindItem and onRefreshView both copy the two text fields from the FriendInfo payload.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.model.FriendInfo;

public class FriendInfoHolder extends BaseViewHolder<FriendInfo, Void> {

	ImageView iconView;
	TextView nameView, signatureView;

	private final String tag = FriendInfoHolder.class.getSimpleName();

	public FriendInfoHolder(View itemView, Context context) {
		super(itemView, context);
	}

	@Override
	protected void onInitViews(View itemView) {
		iconView = (ImageView) find(R.id.iv_item_uf_list_icon);
		nameView = (TextView) find(R.id.tv_item_uf_list_user_name);
		signatureView = (TextView) find(R.id.tv_item_uf_list_signature);
	}

	@Override
	protected void onBindItem() {
		// The payload is read without a null check, so both getItem() and its data must be
		// non-null before binding.
		bindFriendInfo();
		bindNone();
	}

	@Override
	protected void onResetViews() {
	}

	@Override
	protected void onRecycleItem() {

	}

	@Override
	protected void onRefreshView() {
		bindFriendInfo();
	}

	@Override
	protected void onDestroy() {
		// onDestroy only delegates to onRecycleItem, which has no body here.
		onRecycleItem();
	}

	private void bindFriendInfo() {
		nameView.setText(getItem().getData().getUserNickName());
		signatureView.setText(getItem().getData().getUserSignature());
	}

	private void bindNone() {
	}

}
