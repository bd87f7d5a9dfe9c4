/*
 * A list row holder whose hooks all do nothing, so the inflated layout is shown as it is, with no
 * views looked up and no data bound.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;

public class BlankViewHolder extends BaseItemViewHolder {
    public BlankViewHolder(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    protected void initViews(View rootView) {

    }

    @Override
    protected void bindItem() {

    }

    @Override
    protected void recycleItem() {

    }

    @Override
    protected void refreshView() {

    }

    @Override
    protected void destroy() {

    }
}
