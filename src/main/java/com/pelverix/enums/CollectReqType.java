/*
 * A single Collect request kind with code 0, plus Unknown for everything else.
 */
package com.pelverix.enums;

public enum CollectReqType {
    Collect(0), Unknown(-1);

    public final int value;

    CollectReqType(int value) {
        this.value = value;
    }

    /**
     * Only 0 maps to Collect; every other int, such as 5 or -1, maps to Unknown.
     */
    public static CollectReqType getValue(int value) {
        CollectReqType collectReqType = null;
        switch (value) {
            case 0:
                collectReqType = Collect;
                break;
            default:
                collectReqType = Unknown;
                break;
        }

        return collectReqType;
    }
}
