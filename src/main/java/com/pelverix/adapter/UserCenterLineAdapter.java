/*
 * Shows UserCenterItemLine entries in the shared item_common_row layout through
 * UserCenterLineHolder; the state type is Void, so rows carry no extra state, and one holder class
 * serves every row.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.UserCenterLineHolder;
import com.pelverix.model.UserCenterItemLine;

public class UserCenterLineAdapter extends MyBaseAdapter<UserCenterItemLine,Void> {


    public UserCenterLineAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onDestory() {

    }

    @Override
    protected void onInitViewType() {
        this.addViewType(UserCenterItemLine.class, R.layout.item_common_row);
    }

    @Override
    protected BaseViewHolder<UserCenterItemLine, Void> onCreateViewHolder(View view, Context context) {
        return new UserCenterLineHolder(view,context);
    }

}
