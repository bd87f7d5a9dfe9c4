/*
 * Declares an empty public class with no fields or methods.
 */
package com.pelverix.util;

public class ReservedUtil {
}
