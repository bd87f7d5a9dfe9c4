/*
 * Shows one share option in the task layout, as an icon and a label from a ShareItem: the icon
 * comes from a drawable resource id and the text is used as given. A refresh runs the full bind
 * again.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.model.ShareItem;

public class TaskShareItemHolder extends BaseViewHolder<ShareItem, Void> {

    ImageView iconView;

    TextView textView;

    public TaskShareItemHolder(View rootView, Context context) {
        super(rootView, context);
    }

    @Override
    protected void onInitViews(View rootView) {
        iconView = (ImageView) find(R.id.item_tc_share_iv);
        textView = (TextView) find(R.id.item_tc_share_tv);
    }

    @Override
    protected void onBindItem() {
        ShareItem shareItem = getItem().getData();

        // The item data must not be null, and getImgId must return a valid drawable resource id.
        iconView.setImageResource(shareItem.getImgId());
        textView.setText(shareItem.getText());
    }

    @Override
    protected void onResetViews() {

    }

    @Override
    protected void onRecycleItem() {

    }

    @Override
    protected void onRefreshView() {
        onBindItem();
    }

    @Override
    protected void onDestroy() {
        textView = null;
    }

}
