/*
 * Checked exception for a repeated sign, built from a detail message only.
 */
package com.pelverix.exception;

public class UserRepeatSignException extends Exception {

    public UserRepeatSignException(String detailMessage) {
        super(detailMessage);
    }
}
