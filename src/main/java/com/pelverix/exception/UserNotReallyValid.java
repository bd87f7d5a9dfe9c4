/*
 * Checked exception with no fields and only the default constructor.
 */
package com.pelverix.exception;

public class UserNotReallyValid extends Exception{
}
