package com.pelverix.model.temp;

import java.io.Serializable;

/**
 * createTime has a setter but no getter here, so it is only carried along when the object is
 * serialized.
 */
public class TempToken implements Serializable {
	private static final long serialVersionUID = 1L;

	private long createTime;
	private String token;

	public String getToken() {
		return token;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
}
