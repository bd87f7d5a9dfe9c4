/*
 * Binds VipPermissonItem entries to one explanation row layout through a VipExplainViewHolder. The
 * holder return type is the raw BaseViewHolder, and the base adapter handles inflating and
 * binding.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.VipExplainViewHolder;
import com.pelverix.model.VipPermissonItem;

public class VipExplainAdapter extends MyBaseAdapter<VipPermissonItem, Void> {

    public VipExplainAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        addViewType(VipPermissonItem.class, R.layout.item_vip_explain_list);
    }

    @Override
    protected BaseViewHolder onCreateViewHolder(View view, Context ctx) {
        return new VipExplainViewHolder(view, ctx);
    }

    @Override
    protected void onDestory() {

    }
}
