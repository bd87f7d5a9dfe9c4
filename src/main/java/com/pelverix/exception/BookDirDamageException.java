/*
 * Checked exception for a damaged book directory, with an optional message.
 */
package com.pelverix.exception;

public class BookDirDamageException extends Exception {

    public BookDirDamageException() {
        super();
    }

    public BookDirDamageException(String message) {
        super(message);
    }

}
