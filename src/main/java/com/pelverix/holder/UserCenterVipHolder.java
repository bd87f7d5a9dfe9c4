/*
 * Adds a VIP button to a user center row and opens OpenVipActivity when it is tapped. The button
 * label depends on the VIP info stored in AppPreferences. Binding chooses the label, and the click
 * handler both starts the activity and reports an analytics event carrying the label currently
 * shown.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.activity.OpenVipActivity;
import com.pelverix.model.VipInfo;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.PlatformUtil;

import java.util.HashMap;

public class UserCenterVipHolder extends UserCenterItemHolder implements View.OnClickListener {

    private TextView vipButton;

    public UserCenterVipHolder(View paramView, Context paramContext) {
        super(paramView, paramContext);
    }

    @Override
    protected void initViews(View itemView) {
        super.initViews(itemView);
        vipButton = (TextView) find(R.id.item_user_center_right_btn);
        vipButton.setOnClickListener(this);
    }

    @Override
    protected void bindItem() {
        super.bindItem();
        // The label is recomputed on every bind, so it follows the stored VIP state at bind time.
        if (isVip()) {
            vipButton.setText("续期");
        } else {
            vipButton.setText("开通");
        }
    }

    private boolean isVip() {
        // Only stored VIP info with a positive free time counts as VIP. A missing record, or a
        // value of zero or less, does not.
        long vipExpTime = 0l;
        VipInfo vipInfo = AppPreferences.getVipInfo();
        if (vipInfo != null) {
            vipExpTime = vipInfo.getVipFreeTime();
        }
        if (vipExpTime > 0l) {
            return true;
        }

        return false;
    }

    @Override
    public void onClick(View v) {
        if (v == vipButton) {
            Context context = getMyContext();
            context.startActivity(OpenVipActivity.createIntent(context, "个人中心-2"));
            HashMap<String, String> map = new HashMap<String, String>();
            // The button text is read at click time, so the event records which of the two labels
            // the user tapped.
            CharSequence text = vipButton.getText();
            map.put("Person_VIP_Recharge", text.toString());
            PlatformUtil.onEventWithMap(getMyContext(), "Person_VIP_Recharge", map);
        }
    }

}
