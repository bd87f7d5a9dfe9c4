/*
 * BaseException that takes only a message, so its error code starts as CODE_NORMAL.
 */
package com.pelverix.exception;

public class UserNeverLoginedException extends BaseException {
	private static final long serialVersionUID = 1L;

	public UserNeverLoginedException(String detailMessage) {
        super(detailMessage);
    }
}
