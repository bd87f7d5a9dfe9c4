package com.pelverix.model;

import java.io.Serializable;

/**
 * There is no setter, so 0 is also the value of an unset resultType.
 */
public class VerifyResult implements Serializable {
	private static final long serialVersionUID = 1L;

	private int resultType;

	public int getResultType() {
		return resultType;
	}
}
