package com.pelverix.wxapi;

/**
 * 微信支付的应用ID和商户号；发布构建填入自己的值
 */
public class PayConfig {

    /**
     * These are compile-time constants: classes using them inline the value, so a change needs
     * those classes rebuilt too.
     */
    public static final String appId = "YOUR_WX_APP_ID";

    public static final String partnerId = "YOUR_WX_PARTNER_ID";
}
