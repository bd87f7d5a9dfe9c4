/*
 * Book payment kinds, each with an int code; Unknown carries -1.
 */
package com.pelverix.enums;

public enum BookRechargeType {
    Default(0), Free(1), Recharge(2), Vip(3), Unknown(-1);

    public final int value;

    BookRechargeType(int value) {
        this.value = value;
    }
}
