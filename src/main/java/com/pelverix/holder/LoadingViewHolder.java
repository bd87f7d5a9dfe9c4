/*
 * Holder whose hooks are all empty: it inflates its layout, never reads the bound item, and a
 * refresh does nothing.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;


public class LoadingViewHolder extends AbstractBookItemHolder {
    public LoadingViewHolder(View view, Context context) {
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
