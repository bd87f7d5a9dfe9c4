/*
 * User preference kinds with non-contiguous int codes, and intValueOf to turn a code back into a
 * constant.
 */
package com.pelverix.enums;

public enum UserHobbyType {
    man(1), woman(2), publish(22), normal(3), vip(55), cartoon(66);

    int value;

    UserHobbyType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Matches the code against each constant's value. An unmatched code such as 0 or 4 leaves the
     * initial woman in place, so the result is never null.
     */
    public static UserHobbyType intValueOf(int hobby) {
        UserHobbyType type = woman;

        switch (hobby) {
            case 2:
                type = woman;
                break;
            case 1:
                type = man;
                break;
            case 22:
                type = publish;
                break;
            case 3:
                type = normal;
                break;
            case 55:
                type = vip;
                break;
            case 66:
                type = cartoon;
                break;
        }

        return type;
    }
}
