/*
 * Shows one text row of the user center with an optional right arrow, and colors selected rows
 * differently from the others. A full bind sets the text, the arrow and the color. A refresh sets
 * only the text, so the arrow and color stay as last bound.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.model.UserCenterItemLine;

public class UserCenterLineHolder extends BaseViewHolder<UserCenterItemLine, Void> {

    TextView textView;

    ImageView arrowView;

    public UserCenterLineHolder(View rootView, Context context) {
        super(rootView, context);
    }

    @Override
    protected void onInitViews(View rootView) {
        textView = find(R.id.item_user_center_row_tv);
        arrowView = find(R.id.item_user_center_row_arrow_right);
    }

    @Override
    protected void onBindItem() {
        UserCenterItemLine uci = getItem().getData();
        textView.setText(uci.getText());
        // Both branches set visibility, so a reused row never keeps the previous row's arrow
        // state.
        if (uci.isShowArraw()) {
            arrowView.setVisibility(View.VISIBLE);
        } else {
            arrowView.setVisibility(View.GONE);
        }
        // The colors are looked up on each bind with the single-argument getColor, which takes no
        // theme.
        if (uci.isSelected()) {
            textView.setTextColor(getMyContext().getResources().getColor(R.color.col_18B0F4));
        } else {
            textView.setTextColor(getMyContext().getResources().getColor(R.color.col_525252));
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
        UserCenterItemLine uci = getItem().getData();
        textView.setText(uci.getText());
    }

    @Override
    protected void onDestroy() {
        textView = null;
    }
}
