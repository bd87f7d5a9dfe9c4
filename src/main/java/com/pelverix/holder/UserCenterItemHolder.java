/*
 * Shows one user-center entry as a title and an optional icon, both from a UserCenterItem; a
 * refresh runs the bind again. A 10dp padding is converted to pixels on the first bind and kept in
 * a static field that every instance shares.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.utils.ScreenUtil;
import com.pelverix.R;
import com.pelverix.model.UserCenterItem;

public class UserCenterItemHolder extends BaseItemViewHolder {


    TextView titleView;

    ImageView iconView;

    private static int iconPadding = 0;

    public UserCenterItemHolder(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    protected void onInitViews(View view) {
        iconView = (ImageView) find(R.id.item_user_center_iv);
        titleView = (TextView) find(R.id.item_user_center_tv);
    }

    @Override
    protected void onBindItem() {
        if (iconPadding == 0) {
            iconPadding = ScreenUtil.dip2px(getMyContext(), 10);
        }
        // The data is cast to UserCenterItem, so any other data type throws ClassCastException.
        UserCenterItem uci = (UserCenterItem) getItem().getData();


        titleView.setText(uci.getTitle());
        // A resource id of 0 leaves the icon as it was, which for a reused row is the previous
        // item's icon.
        if (uci.getImgResId() != 0) {
            iconView.setImageResource(uci.getImgResId());
        }
    }

    @Override
    protected void onResetViews() {
    }

    @Override
    protected void onRefreshView() {
        onBindItem();
    }

    @Override
    protected void onDestroy() {
    }
}
