/*
 * BaseException subtype for an invalid key. None of its constructors takes an ErrorCode, so
 * getErrCode stays CODE_NORMAL unless setErrCode is called.
 */
package com.pelverix.exception;

public class InvalidKeyException extends BaseException {

	private static final long serialVersionUID = 1L;

	public InvalidKeyException() {
		super();
	}

	public InvalidKeyException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public InvalidKeyException(String detailMessage) {
		super(detailMessage);
	}

	public InvalidKeyException(Throwable throwable) {
		super(throwable);
	}

}
