/*
 * Pairs a TempUser with an integer resultType; both are filled by setters and read back unchanged.
 */
package com.pelverix.model.temp;

import java.io.Serializable;

public class TempUserData implements Serializable {
	private static final long serialVersionUID = 1L;
	private TempUser user;
	private int resultType;

	public TempUser getUser() {
		return user;
	}

	public void setUser(TempUser user) {
		this.user = user;
	}

	public int getResultType() {
		return resultType;
	}

	public void setResultType(int resultType) {
		this.resultType = resultType;
	}

}
