/*
 * Checked exception that carries only a detail message, with no cause constructor.
 */
package com.pelverix.exception;

public class UserRepeatGetBindTelGoldException extends Exception {

    public UserRepeatGetBindTelGoldException(String detailMessage) {
        super(detailMessage);
    }

}
