/*
 * Loads the account's voucher list as JSON and parses it into Result<List<VouchersInfo>>. The list
 * is returned only when the status, after replaceTrim_R_N, equals "1" and the list is non-empty;
 * otherwise the result is null. When a list is returned, couponTotal holds the sum of coupons of
 * entries with status 1, readable through getCouponTotal after the run.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import api.UserApi;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.StringUtil;
import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.model.Result;
import com.pelverix.model.VouchersInfo;

import java.util.List;

public class VouchersTask extends AccountAuthenticatedTask<List<VouchersInfo>> {
    @Inject
    UserApi userApi;
    private int couponTotal;

    public VouchersTask(Context context) {
        super(context);
    }

    protected List<VouchersInfo> loadVouchers(Account account) throws Exception {
        if (account == null || StringUtil.isEmpty(account.name)) {
            return null;
        }
        String string = userApi.getCouponList(account.name);
        Result<List<VouchersInfo>> listResult = null;
        try {
            // A parse failure is swallowed and handled like a null result.
            listResult = GsonUtil.getGson().fromJson(string, new TypeToken<Result<List<VouchersInfo>>>() {
            }.getType());
        } catch (Exception e) {
        }
        if (listResult == null) {
            return null;
        }
        if (!"1".equals(StringUtil.replaceTrim_R_N(listResult.getStatus()))) {
            return null;
        }
        List<VouchersInfo> vouchersInfoList = listResult.getReturnJSON();
        if (vouchersInfoList == null || vouchersInfoList.size() == 0) {
            return null;
        }
        // Reset only on the path that returns a list; the early returns leave the previous total.
        // For example, statuses 1, 0, 1 with coupons 5, 10, 3 give 8.
        couponTotal = 0;
        for (VouchersInfo info : vouchersInfoList) {
            if (info.getStatus() == 1) {
                couponTotal += info.getCoupon();
            }
        }
        return vouchersInfoList;

    }

    public int getCouponTotal() {
        return couponTotal;
    }

    @Override
    public CHECK_LOGIN_LEVEL getCheckLoginLevel() {
        return CHECK_LOGIN_LEVEL.NORMAL;
    }

    @Override
    protected List<VouchersInfo> run(Account account) throws Exception {
        return loadVouchers(account);
    }
}
