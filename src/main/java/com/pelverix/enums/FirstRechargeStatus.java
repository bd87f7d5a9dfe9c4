/*
 * Stages of a first-recharge reward with codes 0 to 2, read back through getValue.
 */
package com.pelverix.enums;

public enum FirstRechargeStatus {
    un_completed(0), un_receive(1), already_receive(2);

    int value;

    FirstRechargeStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
