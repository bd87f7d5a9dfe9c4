/*
 * Item holder that binds nothing: every lifecycle hook is empty, so the row only ever shows its
 * root view as laid out and never changes with the item's data.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;

import com.pelverix.divider.BaseItemHolder;

public class PlaceholderHolder extends BaseItemHolder{

    public PlaceholderHolder(View rootView, Context context) {
        super(rootView, context);
    }

    @Override
    public void onDestroy() {

    }

    @Override
    protected void onInitViews(View itemView) {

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
