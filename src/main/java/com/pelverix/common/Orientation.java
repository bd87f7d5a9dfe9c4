/*
 * Two layout directions, horizontal and vertical, with no fields or behavior.
 */
package com.pelverix.common;

public enum Orientation {
    horizontal,
    vertical
}
