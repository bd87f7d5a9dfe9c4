// Stand-in for Huawei HMS 2.x com.huawei.hms.support.api.pay.HuaweiPay (plain pay stand-in): there is no HMS core,
// so a payment never starts and is never paid.
package com.huawei.hms.support.api.pay;

import android.content.Intent;

import com.huawei.hms.api.Api;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.api.entity.pay.PayReq;

public class HuaweiPay {

    public static final Api<Void> PAY_API = new Api<>("HuaweiPay.API");

    public static final HuaweiPayApi HuaweiPayApi = new HuaweiPayApi();

    public static class HuaweiPayApi {
        public PendingResult<PayResult> pay(HuaweiApiClient client, PayReq req) {
            // Ignores req; starting this status's resolution throws, unlike HMS's pay screen.
            return new PendingResult<>(new PayResult(Status.SERVICE_MISSING));
        }

        /** Unpaid: no pay screen ever ran, so an intent carries no payment result. */
        public PayResultInfo getPayResultInfoFromIntent(Intent data) {
            return null;
        }
    }
}
