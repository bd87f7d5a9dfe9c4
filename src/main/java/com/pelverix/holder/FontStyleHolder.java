/*
 * Shows a FontStyle's label in a settings-style row with its right arrow hidden. A refresh repeats
 * the bind, and destroy clears only the label reference.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.model.FontStyle;

public class FontStyleHolder extends BaseViewHolder<FontStyle, Void> {

    TextView labelView;

    ImageView arrowView;

    public FontStyleHolder(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    protected void onInitViews(View itemView) {
        labelView = find(R.id.item_user_center_row_tv);
        arrowView = find(R.id.item_user_center_row_arrow_right);
    }

    @Override
    protected void onBindItem() {
        FontStyle fontStyle = getItem().getData();
        labelView.setText(fontStyle.getLabel());
        // The arrow is hidden on every bind, so it never shows in this list, whatever the layout's
        // default is.
        arrowView.setVisibility(View.GONE);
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
        labelView = null;
    }

}
