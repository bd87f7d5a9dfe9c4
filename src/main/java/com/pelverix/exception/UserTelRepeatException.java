/*
 * Checked exception for a repeated telephone, built from a message only.
 */
package com.pelverix.exception;

public class UserTelRepeatException extends Exception {

    public UserTelRepeatException(String detailMessage) {
        super(detailMessage);
    }
}
