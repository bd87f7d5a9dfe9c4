/*
 * Single-type MyBaseAdapter for the login-history list. Each User row is inflated from
 * item_login_history_list and bound by LoginHistoryViewHolder, with Void as the holder's second
 * type parameter.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.LoginHistoryViewHolder;
import com.pelverix.model.User;

/**
 * 登录历史
 */
public class UserHistoryAdapter extends MyBaseAdapter<User, Void> {

    public UserHistoryAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        this.addViewType(User.class, R.layout.item_login_history_list);

    }

    @Override
    protected BaseViewHolder<User, Void> onCreateViewHolder(View root, Context context) {
        return new LoginHistoryViewHolder(root, context);
    }

    /**
     * Empty because the adapter declares no fields to release.
     */
    @Override
    protected void onDestory() {

    }
}
