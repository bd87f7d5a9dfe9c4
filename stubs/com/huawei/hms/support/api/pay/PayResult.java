// Stand-in for Huawei HMS 2.x com.huawei.hms.support.api.pay.PayResult: whether the pay screen can be launched.
package com.huawei.hms.support.api.pay;

import com.huawei.hms.support.api.client.Result;
import com.huawei.hms.support.api.client.Status;

public class PayResult extends Result {
    public PayResult(Status status) {
        super(status);
    }
}
