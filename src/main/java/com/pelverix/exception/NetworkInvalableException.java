/*
 * Checked exception for an unusable network, raised with or without a message.
 */
package com.pelverix.exception;

public class NetworkInvalableException extends Exception {
    public NetworkInvalableException() {
    }

    public NetworkInvalableException(String message) {
        super(message);
    }
}
