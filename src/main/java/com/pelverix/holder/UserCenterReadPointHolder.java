/*
 * Extends the user center row with a read-point marker that is shown only when the row's
 * TaskItemExtraInfo asks for it. Both overrides call the parent first, so the parent's views are
 * found and bound before the marker is handled.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;

import com.pelverix.R;
import com.pelverix.model.TaskItemExtraInfo;
import com.pelverix.model.UserCenterItem;

public class UserCenterReadPointHolder extends UserCenterItemHolder {

    View readPointView;

    public UserCenterReadPointHolder(View itemView, Context paramContext) {
        super(itemView, paramContext);
    }

    @Override
    protected void initViews(View itemView) {
        super.initViews(itemView);
        readPointView = find(R.id.fg_user_center_tips_read_point);
    }

    @Override
    protected void bindItem() {
        super.bindItem();
        UserCenterItem data = getItem().getData();
        // The extra is cast to TaskItemExtraInfo. A null extra or a false flag hides the marker,
        // so a recycled row does not keep a stale visible dot.
        TaskItemExtraInfo extra = (TaskItemExtraInfo) data.getExtra();
        if (extra != null && extra.isShowReadPoint()) {
           readPointView.setVisibility(View.VISIBLE);
        } else {
            readPointView.setVisibility(View.GONE);
        }
    }

}
