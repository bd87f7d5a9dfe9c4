/*
 * Binds UserCloudBookShelfItem entries to one list-row layout through a UserCloudBookShelfHolder.
 * Items carry no per-row state (Void), and the base adapter calls onInitViewType for the layout
 * mapping and onCreateViewHolder for each new row.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.UserCloudBookShelfHolder;
import com.pelverix.model.UserCloudBookShelfItem;

public class CloudBookShelfAdapter extends MyBaseAdapter<UserCloudBookShelfItem,Void> {

    public CloudBookShelfAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        addViewType(UserCloudBookShelfItem.class, R.layout.item_user_cloud_bf_list);
    }

    @Override
    protected BaseViewHolder<UserCloudBookShelfItem,Void> onCreateViewHolder(View view, Context ctx) {
        return new UserCloudBookShelfHolder(view,ctx);
    }

    @Override
    protected void onDestory() {

    }
}
