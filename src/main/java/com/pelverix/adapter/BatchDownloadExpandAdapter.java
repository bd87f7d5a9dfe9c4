/*
 * Shows batch-download chapters as an expandable list: BatchDownloadGroup groups use
 * item_batch_down_group rows and OnLineChapterInfo children use item_batch_down_child rows. The
 * book id and child mode given to the constructor are the only state, and they flow into each
 * group and child holder as it is created.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.BaseExpandAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.BatchDownloadChildHolder;
import com.pelverix.holder.BatchDownloadGroupState;
import com.pelverix.holder.BatchDownloadGroupViewHolder;
import com.pelverix.holder.ToggleFlags;
import com.pelverix.model.BatchDownloadGroup;
import com.pelverix.model.OnLineChapterInfo;

public class BatchDownloadExpandAdapter extends BaseExpandAdapter<BatchDownloadGroup,BatchDownloadGroupState,OnLineChapterInfo,ToggleFlags>
{

    /**
     * Not final and package-visible, so a changed value reaches only group holders created after
     * the change.
     */
    String bookId;
    /**
     * Passed as the mode to every child holder, in the same argument slot where
     * BatchDownloadChildAdapter passes its viewMode.
     */
    private final int childType;

    public BatchDownloadExpandAdapter(Context context, String  bookId,int child)
    {
        super(context);
        this.bookId=bookId;
        this.childType = child;
    }

    @Override
    protected void onInitGroupViewType() {
        addGroupViewType(R.layout.item_batch_down_group);
    }

    @Override
    protected void onInitChildViewType() {
        addChildViewType(R.layout.item_batch_down_child);
    }

    @Override
    protected BaseViewHolder<BatchDownloadGroup, BatchDownloadGroupState> onCreateGroupViewHolder(View convertView, Context context) {
        return new BatchDownloadGroupViewHolder(convertView,context,bookId);
    }

    @Override
    protected BaseViewHolder<OnLineChapterInfo, ToggleFlags> onCreateChildViewHolder(View convertView, Context context) {
        // The 1 here, against 0 in BatchDownloadChildAdapter, is the only argument that sets these
        // child holders apart from the flat list's.
        return new BatchDownloadChildHolder(convertView,context,1,childType);
    }

    @Override
    protected void onDestory() {
    }
}
