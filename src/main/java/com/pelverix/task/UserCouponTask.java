/*
 * Calls UserApi.repairSign for the user saved in AppPreferences, with sourceId and a VIP flag, and
 * returns the Coupon. If no user is saved, or the user ID is empty, it returns null without a
 * request.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.model.Coupon;
import com.pelverix.model.User;
import com.pelverix.model.VipInfo;
import com.pelverix.util.AppPreferences;

import api.UserApi;

public class UserCouponTask extends BaseTask {

    private String sourceId;

    public UserCouponTask(Context context, String sourceId) {
        super(context);
        this.sourceId = sourceId;
    }

    @Inject
    UserApi userService;

    @Override
    protected Object run() throws Exception {
        return loadCoupon();
    }

    protected Coupon loadCoupon() throws Exception {
        Coupon coupon = null;
        User user = AppPreferences.getUser();
        if (user == null) {
            return coupon;
        }
        currentUserId = user.getUserID();
        if (StringUtil.isEmpty(currentUserId)) {
            return coupon;
        }
        // The flag is true only when VipInfo is saved and getVipFreeTime is above 0. A missing
        // VipInfo, or a value of 0 or below, sends false.
        boolean vip = false;
        VipInfo vipInfo = AppPreferences.getVipInfo();
        if (vipInfo != null && vipInfo.getVipFreeTime() > 0) {
            vip = true;
        }
        coupon = userService.repairSign(currentUserId, sourceId, vip);
        return coupon;
    }

    /**
     * Set before the emptiness check in loadCoupon, so it can be empty even when no request was
     * made.
     */
    private String currentUserId;

    public String getCurrentUserId() {
        return currentUserId;
    }

}
