package com.pelverix.pay;

/**
 * 支付方式
 */
public enum PAY_TYPE {
    /**
     * Renaming or reordering a constant changes its name() and ordinal(), which any stored or sent
     * value depends on.
     */
    alipay, wxpay, qq_pay, union_pay, credit_pay, paypal, gg_pay, hw_pay
}
