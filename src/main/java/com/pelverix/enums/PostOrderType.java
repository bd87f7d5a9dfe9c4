/*
 * Post sort orders exposed through Orderable, whose getOrder returns the stored int code.
 */
package com.pelverix.enums;

public enum PostOrderType implements Orderable {
    New(0), Hot(1), Unknown(-1);

    private final int value;

    private PostOrderType(int value) {
        this.value = value;
    }

    @Override
    public int getOrder() {
        return value;
    }

    /**
     * 0 gives New, 1 gives Hot, and any other value gives Unknown instead of null, so
     * create(x.getOrder()) returns x for every constant.
     */
    public static PostOrderType create(int value) {
        PostOrderType orderType = null;
        switch (value) {
            case 0:
                orderType = New;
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
