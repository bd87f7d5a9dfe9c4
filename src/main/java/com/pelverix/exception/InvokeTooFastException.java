/*
 * Checked exception for calls made too quickly; a message is required.
 */
package com.pelverix.exception;

public class InvokeTooFastException extends Exception {
    public InvokeTooFastException(String msg) {
        super(msg);
    }
}
