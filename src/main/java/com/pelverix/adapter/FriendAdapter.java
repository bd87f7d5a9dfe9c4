/*
 * Binds FriendInfo entries to one list-row layout through a FriendInfoHolder, with no per-item
 * state (Void). The base adapter handles inflating and binding rows.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.FriendInfoHolder;
import com.pelverix.model.FriendInfo;

public class FriendAdapter extends MyBaseAdapter<FriendInfo,Void> {

    public FriendAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        addViewType(FriendInfo.class,R.layout.item_user_friend_list_layout);
    }

    @Override
    protected BaseViewHolder<FriendInfo,Void> onCreateViewHolder(View view, Context ctx) {
        return new FriendInfoHolder(view,ctx);
    }

    @Override
    protected void onDestory() {

    }
}
