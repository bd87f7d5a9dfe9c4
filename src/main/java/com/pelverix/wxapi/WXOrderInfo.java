package com.pelverix.wxapi;

import java.io.Serializable;

/**
 * 发给微信支付的订单：预支付ID、商品、金额和类型(2 会员)
 */
public class WXOrderInfo implements Serializable {

    /**
     * A fixed serialVersionUID keeps earlier serialized copies readable after compatible field
     * changes.
     */
    private static final long serialVersionUID = 1L;

    private final String prepayId;
    private final String goodsId;
    private final String goodsName;
    private final float price;
    private final int type;

    public WXOrderInfo(String prepayId, String goodsId, String goodsName, float price, int type) {
        this.prepayId = prepayId;
        this.goodsId = goodsId;
        this.goodsName = goodsName;
        this.price = price;
        this.type = type;
    }
}
