/*
 * Lists OnLineChapterInfo chapters for batch download, one item_batch_down_child row each, with a
 * BatchDownloadChildHolder per row and ToggleFlags as the per-row state type.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.BatchDownloadChildHolder;
import com.pelverix.holder.ToggleFlags;
import com.pelverix.model.OnLineChapterInfo;

public class BatchDownloadChildAdapter extends MyBaseAdapter<OnLineChapterInfo,ToggleFlags>
{

    /**
     * Fixed at construction and handed unchanged to every holder, so all rows of one adapter share
     * the same mode.
     */
    private final int viewMode;

    public BatchDownloadChildAdapter(Context context, int viewMode)
    {
        super(context);
        this.viewMode=viewMode;
    }

    @Override
    protected void onInitViewType() {
        addViewType(OnLineChapterInfo.class,R.layout.item_batch_down_child);
    }

    @Override
    protected BaseViewHolder<OnLineChapterInfo, ToggleFlags> onCreateViewHolder(View convertView, Context context) {
        // The literal 0 is passed where BatchDownloadExpandAdapter passes 1 to the same holder
        // class, so holders from the two adapters differ in this argument.
        return new BatchDownloadChildHolder(convertView,context,0,viewMode);
    }

    @Override
    protected void onDestory() {

    }
}
