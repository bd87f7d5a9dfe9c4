/*
 * Shows a book-stack category name in a side list and switches between selected and unselected
 * styles based on the item's ToggleState. The same styling runs on bind and refresh.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.model.BookStackCategories;

public class StackCategoryHolder extends BaseViewHolder<BookStackCategories, ToggleState> {
    TextView titleView;
    View    hintView;

    public StackCategoryHolder(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    protected void onInitViews(View rootView) {
        // Views are looked up directly on the root view instead of through find.
        titleView = (TextView) rootView.findViewById(R.id.item_fg_blc_title);
        hintView = (View) rootView.findViewById(R.id.view_hint);
    }

    @Override
    protected void onBindItem() {
        bindStack();
    }

    private void bindStack() {
        // A missing item leaves the views unchanged. Each bound item must carry a non-null state,
        // since getSelected is called on it without a check.
        if (getItem() == null) return;
        BookStackCategories category = getItem().getData();
        titleView.setText(category.getName());
        //根据选中状态切换样式
        if (getItem().getState().getSelected()) {
            // Selected rows get the selected background and text colours and show the hint view.
            // Unselected rows switch back and hide it, so a reused row never keeps the hint
            // showing.
            titleView.setBackgroundColor(0XffffffFF);
            titleView.setTextColor(0Xff549bFF);
            hintView.setVisibility(View.VISIBLE);
        } else {
            titleView.setBackgroundColor(0Xfff6f6f6);
            titleView.setTextColor(0Xff353c46);
            hintView.setVisibility(View.GONE);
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
        bindStack();
    }

    @Override
    protected void onDestroy() {

    }

}
