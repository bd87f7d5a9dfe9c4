/*
 * Shows a mixed list of TaskCenterItem, StringItem and InstallAppItem entries. All three use one
 * row layout and one TaskCenterHolder, with no per-row state.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.AdapterEntity;
import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.TaskCenterHolder;
import com.pelverix.model.InstallAppItem;
import com.pelverix.model.StringItem;
import com.pelverix.model.TaskCenterItem;

public class TaskCenterAdapter extends MyBaseAdapter<AdapterEntity,Void> {
    public TaskCenterAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        // All three classes map to the same layout, so TaskCenterHolder receives every kind of
        // entity through one bind path.
        addViewType(TaskCenterItem.class,R.layout.item_tc_list_layout);
        addViewType(StringItem.class,R.layout.item_tc_list_layout);
        addViewType(InstallAppItem.class,R.layout.item_tc_list_layout);
    }

    @Override
    protected BaseViewHolder<AdapterEntity,Void> onCreateViewHolder(View view, Context ctx) {
        return new TaskCenterHolder(view,ctx);
    }

    @Override
    protected void onDestory() {

    }
}
