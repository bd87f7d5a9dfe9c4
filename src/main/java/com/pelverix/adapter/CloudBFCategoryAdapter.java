/*
 * Binds UserCloudBFCategory entries to one list-row layout through a UserCloudCategoryHolder. The
 * Void state type means rows carry no extra per-item state, and the base adapter drives inflation
 * and binding through the two overridden callbacks.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.UserCloudCategoryHolder;
import com.pelverix.model.UserCloudBFCategory;

public class CloudBFCategoryAdapter extends MyBaseAdapter<UserCloudBFCategory, Void> {

    public CloudBFCategoryAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        addViewType(UserCloudBFCategory.class, R.layout.item_user_cloud_bf_category_list);
    }

    @Override
    protected BaseViewHolder<UserCloudBFCategory, Void> onCreateViewHolder(View view, Context ctx) {
        return new UserCloudCategoryHolder(view, ctx);
    }

    @Override
    protected void onDestory() {

    }
}
