/*
 * Load filters for special book lists; all uses -1, and the others use 0 to 4.
 */
package com.pelverix.enums;

public enum Special_Book_Load_Type {
    all(-1), hot(0), favourited(1), create(3), exceptional(2), favouritedNum(4);

    public final int value;

    Special_Book_Load_Type(int value) {
        this.value = value;
    }
}
