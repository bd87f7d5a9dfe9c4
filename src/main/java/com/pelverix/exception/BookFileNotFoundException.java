/*
 * Checked exception for a missing book file, offering the usual message and cause constructors.
 */
package com.pelverix.exception;

public class BookFileNotFoundException extends Exception {

    public BookFileNotFoundException() {
        super();
    }

    public BookFileNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }

    public BookFileNotFoundException(String message) {
        super(message);
    }

    public BookFileNotFoundException(Throwable cause) {
        super(cause);
    }

}
