/*
 * Loads the item list for one voucher code from UserApi.getCouponItemList, using the signed-in
 * account name. The result is null when there is no account or its name is empty.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import api.UserApi;
import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.model.VouchersDetailInfo;

import java.util.List;

public class VouchersDetailTask extends AccountAuthenticatedTask<List<VouchersDetailInfo>> {
    @Inject
    UserApi userApi;
    /**
     * Set once in the constructor and passed to the server as given on each run.
     */
    private String voucherCode;

    public VouchersDetailTask(Context context, String voucherCode) {
        super(context);
        this.voucherCode = voucherCode;
    }

    protected List<VouchersDetailInfo> loadVoucherDetails(Account account) throws Exception {
        if (account == null || StringUtil.isEmpty(account.name)) {
            return null;
        }
        // The server's list is returned as is; an empty list is not turned into null here.
        List<VouchersDetailInfo> list = userApi.getCouponItemList(account.name, voucherCode);
        return list;
    }

    @Override
    public CHECK_LOGIN_LEVEL getCheckLoginLevel() {
        return CHECK_LOGIN_LEVEL.NORMAL;
    }

    @Override
    protected List<VouchersDetailInfo> run(Account account) throws Exception {
        return loadVoucherDetails(account);
    }
}
