/*
 * Binds one login history row with the user's nickname, gold count and avatar. All of this happens
 * in onBindItem, since refresh, reset and recycle do nothing.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.core.sdk.ui.holder.BaseViewHolder;
import com.core.sdk.ui.imageview.CircleImageView;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.model.User;
import com.pelverix.util.ImageLoaderUtil;

import api.ApiClient;

/**
 * 登陆历史
 */
public class LoginHistoryViewHolder extends BaseViewHolder<User, Void> {

    private CircleImageView iconView;
    private TextView nameView;
    private TextView goldView;


    public LoginHistoryViewHolder(View itemView, Context context) {
        super(itemView, context);
    }

    @Override

    @SuppressWarnings("unchecked")

    protected void onInitViews(View view) {
        iconView = (CircleImageView) this.find(R.id.item_login_history_icon);
        nameView = (TextView) this.find(R.id.item_login_history_userName);
        goldView = (TextView) this.find(R.id.item_login_history_money);
    }

    @Override
    protected void onResetViews() {

    }

    @Override
    protected void onBindItem() {

        // The data is cast without a type or null check, so each item must carry a non-null User.
        User user = (User) this.getItem().getData();

        nameView.setText(user.getNickName());
        // The gold number is cast to int before "金币" is appended.
        goldView.setText((int) user.getAndroidGoldNum() + "金币");

        // With an empty avatar URL no image is loaded, so a recycled row keeps whatever avatar it
        // showed before.
        if(StringUtil.isNotEmpty(user.getUserIconURL())){
            ImageLoaderUtil.loadImage(ApiClient.appendUrlForCDN(user.getUserIconURL()),user,iconView);
        }
    }

    @Override
    protected void onRecycleItem() {

    }

    @Override
    protected void onRefreshView() {

    }

    @Override
    protected void onDestroy() {

    }
}
