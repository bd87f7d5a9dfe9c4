/*
 * Checked base exception that carries an ErrorCode alongside its message. Subclasses choose a
 * constructor, and callers read the code through getErrCode.
 */
package com.pelverix.exception;

public abstract class BaseException extends Exception {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Defaults to CODE_NORMAL; only the message-and-code constructor or setErrCode replaces it.
	 */
	private ErrorCode errCode=ErrorCode.CODE_NORMAL;
	
	public BaseException() {
		super();
	}

	public BaseException(String detailMessage, ErrorCode code) {
		super(detailMessage);
		this.errCode=code;
	}

	public BaseException(String detailMessage) {
		super(detailMessage);
	}

	public BaseException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public BaseException(Throwable throwable) {
		super(throwable);
	}
	
	public ErrorCode getErrCode() {
		return errCode;
	}

	public void setErrCode(ErrorCode errCode) {
		this.errCode = errCode;
	}

	public static long getSerialVersionUID() {
		return serialVersionUID;
	}
}
