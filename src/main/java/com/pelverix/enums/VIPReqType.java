/*
 * Kinds of VIP request with int codes, and getValue to map a code back to its constant.
 */
package com.pelverix.enums;

public enum VIPReqType {
    KeyWords(0), Category(1), Unknown(-1);

    public final int value;

    VIPReqType(int value) {
        this.value = value;
    }

    /**
     * 0 gives KeyWords, 1 gives Category, and any other code gives Unknown, so callers never
     * receive null.
     */
    public static VIPReqType getValue(int value) {
        VIPReqType bookReqType = null;
        switch (value) {
            case 0:
                bookReqType = KeyWords;
                break;
            case 1:
                bookReqType = Category;
                break;
            default:
                bookReqType = Unknown;
                break;
        }

        return bookReqType;
    }
}
