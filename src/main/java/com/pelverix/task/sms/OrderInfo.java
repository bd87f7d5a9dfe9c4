package com.pelverix.task.sms;

import java.io.Serializable;

/**
 * 短信充值订单
 */
public class OrderInfo implements Serializable {

    /**
     * Fixed so serialized orders still read back after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    private String orderId;
    private String userId;
    private int price;
    private int goldNum;
    private String phoneNumber;
    private String serviceCode;
    private String smsContent;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setGoldNum(int goldNum) {
        this.goldNum = goldNum;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }

    public void setSmsContent(String smsContent) {
        this.smsContent = smsContent;
    }
}
