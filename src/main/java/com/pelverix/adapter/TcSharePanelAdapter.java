/*
 * Shows ShareItem entries in its own share-panel layout through a TaskShareItemHolder, with no
 * per-item state (Void). SharePanelAdapter binds the same model differently.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.TaskShareItemHolder;
import com.pelverix.model.ShareItem;

public class TcSharePanelAdapter extends MyBaseAdapter<ShareItem,Void> {
    public TcSharePanelAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        addViewType(ShareItem.class, R.layout.item_tc_share_panel);
    }

    @Override
    protected BaseViewHolder<ShareItem,Void> onCreateViewHolder(View view, Context ctx) {
        return new TaskShareItemHolder(view,ctx);
    }

    @Override
    protected void onDestory() {

    }
}
