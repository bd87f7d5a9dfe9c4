// Stand-in for Huawei HMS 2.x com.huawei.hms.support.api.entity.pay.PayReq: the order fields of a Huawei payment.
package com.huawei.hms.support.api.entity.pay;

public class PayReq {
    public String productName;
    public String productDesc;
    public String merchantId;
    public String applicationID;
    public String amount;
    public String requestId;
    public int sdkChannel;
    public String sign;
    public String url;
    public String merchantName;
    public String serviceCatalog;
}
