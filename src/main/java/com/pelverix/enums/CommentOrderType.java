/*
 * Comment sort orders exposed through Orderable, whose getOrder returns the stored int code.
 */
package com.pelverix.enums;

public enum CommentOrderType implements Orderable {
    All(0), Hot(1), Unknown(-1);

    private final int value;

    private CommentOrderType(int value) {
        this.value = value;
    }

    @Override
    public int getOrder() {
        return value;
    }

    /**
     * Reverse of getOrder: 0 gives All, 1 gives Hot, and anything else gives Unknown rather than
     * null, so create(x.getOrder()) returns x for every constant.
     */
    public static CommentOrderType create(int value) {
        CommentOrderType orderType = null;
        switch (value) {
            case 0:
                orderType = All;
                break;
            case 1:
                orderType = Hot;
                break;
            default:
                orderType = Unknown;
                break;
        }
        return orderType;
    }

}
