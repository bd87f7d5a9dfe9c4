// Stand-in for Huawei HMS 2.x com.huawei.hms.support.api.pay.PayResultInfo: the fields of a finished payment.
package com.huawei.hms.support.api.pay;

public class PayResultInfo {

    private final int returnCode;
    private final String errMsg;

    public PayResultInfo(int returnCode, String errMsg) {
        this.returnCode = returnCode;
        this.errMsg = errMsg;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    /**
     * These getters always give null; HMS fills them from the finished payment.
     */
    public String getAmount() {
        return null;
    }

    public String getRequestId() {
        return null;
    }

    public String getUserName() {
        return null;
    }

    public String getTime() {
        return null;
    }

    public String getOrderID() {
        return null;
    }

    public String getWithholdID() {
        return null;
    }

    public String getSign() {
        return null;
    }
}
