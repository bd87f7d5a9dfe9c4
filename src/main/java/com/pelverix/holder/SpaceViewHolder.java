/*
 * Holder with empty initialisation, binding, reset, refresh and recycle hooks, so it shows its
 * inflated layout as is and ignores the bound item.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;


public class SpaceViewHolder extends BaseItemViewHolder {


    public SpaceViewHolder(View view, Context context) {
        super(view, context);
    }

    @Override
    protected void onInitViews(View view) {

    }

    @Override
    protected void onBindItem() {

    }

    @Override
    protected void onResetViews() {

    }

    @Override
    protected void onRefreshView() {

    }

    @Override
    protected void onRecycleItem() {

    }
}
