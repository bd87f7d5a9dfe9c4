/*
 * Turns a row into blank spacing. When the item's extra is an Integer, the root view is sized to
 * the screen width and that many pixels high. A refresh runs the bind again.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;

import com.core.sdk.utils.ImageUtil;
import com.pelverix.base.SupperApplication;
import com.pelverix.model.UserCenterItem;

public class UserCenterSpaceHolder extends BaseItemViewHolder {

    public UserCenterSpaceHolder(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    protected void onInitViews(View view) {

    }

    @Override
    protected void onBindItem() {
        UserCenterItem uci = (UserCenterItem) getItem().getData();
        // Any other extra type, or none, leaves the size as it is, so a reused row keeps its
        // previous height.
        if (uci.getExtra()!=null && uci.getExtra() instanceof Integer){
            // The cast unboxes the Integer, and the value is used as pixels, not dp.
            int _height=(int)uci.getExtra();
            ImageUtil.setLayoutParamsByPX(getRootView(), SupperApplication.getScreenWidth(), _height);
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
