/*
 * Two account states, bind or temp, with no int codes.
 */
package com.pelverix.enums;

public enum UserType {
    bind, temp
}
