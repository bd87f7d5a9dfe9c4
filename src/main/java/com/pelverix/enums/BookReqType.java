/*
 * Request kinds for book lists, each with an int code, and getValue maps a code back to its
 * constant.
 */
package com.pelverix.enums;

public enum BookReqType {
    Tag(0), Partner(1), Author(2), Unknown(-1);

    public final int value;

    BookReqType(int value) {
        this.value = value;
    }

    /**
     * Maps 0, 1 and 2 to Tag, Partner and Author. Any other code, including -1, yields Unknown, so
     * the result is never null.
     */
    public static BookReqType getValue(int value) {
        BookReqType bookReqType = null;
        switch (value) {
            case 0:
                bookReqType = Tag;
                break;
            case 1:
                bookReqType = Partner;
                break;
            case 2:
                bookReqType = Author;
                break;
            default:
                bookReqType = Unknown;
                break;
        }

        return bookReqType;
    }
}
