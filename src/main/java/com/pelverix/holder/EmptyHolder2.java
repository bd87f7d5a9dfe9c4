/*
 * A holder that binds nothing: every lifecycle hook is empty, so the row shows its inflated layout
 * unchanged and keeps no per-item state.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;

public class EmptyHolder2 extends BaseItemViewHolder {

    public EmptyHolder2(View parentView, Context context) {
        super(parentView, context);
    }

    @Override
    protected void initViews(View rootView) {

    }

    @Override
    protected void onBindItem() {

    }

    @Override
    protected void onRecycleItem() {

    }

    @Override
    protected void onRefreshView() {

    }

    @Override
    protected void onDestroyItem() {

    }
}
