/*
 * Shows FontStyle entries in the shared item_common_row layout through FontStyleHolder; the state
 * type is Void, so rows carry no extra state, and every row gets the same holder class.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.FontStyleHolder;
import com.pelverix.model.FontStyle;

public class FontStyleAdapter extends MyBaseAdapter<FontStyle, Void> {

    public FontStyleAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onDestory() {

    }

    @Override
    protected void onInitViewType() {
        this.addViewType(FontStyle.class, R.layout.item_common_row);
    }

    @Override
    protected BaseViewHolder<FontStyle, Void> onCreateViewHolder(View view, Context context) {
        return new FontStyleHolder(view, context);
    }

}
