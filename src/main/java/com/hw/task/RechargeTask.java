/*
 * Fetches payment parameters for one recharge item by its id from HwService and maps them into a
 * Huawei PayReq. The static createPayReq holds that mapping and is also called by the VIP purchase
 * task.
 */
package com.hw.task;

import android.accounts.Account;
import android.content.Context;

import com.core.sdk.utils.StringUtil;
import com.huawei.hms.support.api.entity.pay.PayReq;
import com.hw.http.HwService;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.model.recharge.RecItem;

import java.util.Map;

public class RechargeTask extends AccountAuthenticatedTask<PayReq> {

    private RecItem mRecInfo;

    public RechargeTask(Context context, RecItem item) {
        super(context);
        this.mRecInfo = item;
    }

    @Override
    protected PayReq run(Account account) throws Exception {
        Map<String, String> lst = new HwService().getRechargeInfo(mRecInfo.getId());
        return createPayReq(lst);
    }


    @Override
    public CHECK_LOGIN_LEVEL getCheckLoginLevel() {
        return CHECK_LOGIN_LEVEL.NORMAL;
    }

    /**
     * Copies each server field into PayReq by its key name, and absent keys leave null fields. The
     * exception is sdkChannel: a missing or non-numeric value makes Integer.parseInt throw
     * NumberFormatException, which escapes from run.
     */
    public static PayReq createPayReq(Map<String, String> lst) {
        PayReq payReq = new PayReq();
        payReq.productName = lst.get("productName");
        payReq.productDesc = lst.get("productDesc");
        payReq.merchantId = lst.get("merchantId");
        payReq.applicationID = lst.get("applicationID");
        payReq.amount = lst.get("amount");
        payReq.requestId = lst.get("requestId");
        payReq.sdkChannel = Integer.parseInt(lst.get("sdkChannel"));
        payReq.sign = lst.get("sign");
        String url = lst.get("url");
        // Fall back to the default payment callback when the server sends none
        payReq.url = StringUtil.isEmpty(url) ? "https://pay.example/WebApi/Order/HuaWeiPaySuccess" : url;
        // The merchant name and service catalog are fixed here rather than read from the server
        // map.
        payReq.merchantName = "示例商户";
        payReq.serviceCatalog = "X9";
        return payReq;
    }
}
