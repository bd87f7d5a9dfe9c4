/*
 * Purchase kinds recorded for the last buy; unlike most enums here, they carry no int codes.
 */
package com.pelverix.enums;

public enum LastBuyType {
    signle_buy, batch_buy, custom_buy,
    //是否是之前全本购买的书籍
    zenben_buy;
}
