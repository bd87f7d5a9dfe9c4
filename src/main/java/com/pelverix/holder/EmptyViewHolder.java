/*
 * Item holder that binds no data; every hook is empty, and a refresh only calls the empty
 * onBindItem, so the inflated layout stays untouched.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;


public class EmptyViewHolder extends BaseItemViewHolder {
    public EmptyViewHolder(View view, Context context) {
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
        onBindItem();
    }

    @Override
    protected void onRecycleItem() {

    }
}
