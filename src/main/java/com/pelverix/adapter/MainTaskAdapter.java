/*
 * Lists core SDK Task objects in one row layout, creating a TaskDownloadHolder for each row with
 * no per-item state (Void). The base adapter drives inflation and binding.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.task.Task;
import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.TaskDownloadHolder;

public class MainTaskAdapter extends MyBaseAdapter<Task,Void> {

    public MainTaskAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        addViewType(Task.class,R.layout.item_act_main_task_list);
    }

    @Override
    protected BaseViewHolder<Task,Void> onCreateViewHolder(View view, Context ctx) {
        return new TaskDownloadHolder(view,ctx);
    }

    @Override
    protected void onDestory() {

    }
}
