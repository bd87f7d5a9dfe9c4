package com.pelverix.model.tj;

import java.io.Serializable;

/**
 * Generic wrapper holding a success flag, a code and data of type T; data may be null.
 */
public class StatResponse<T> implements Serializable {
	private static final long serialVersionUID = 1L;

	private boolean success;
	private int code;
	private T data;

	public boolean isSuccess() {
		return success;
	}

	public int getCode() {
		return code;
	}

	public T getData() {
		return data;
	}
}
