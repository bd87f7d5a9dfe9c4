package com.pelverix.model;

import java.io.Serializable;

public class TakeWelfareResult implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * All fields are read-only. The ints are 0 and expireTime null until filled.
	 */
	private int status;
	private int reward;
	private int num;
	private String expireTime;

	public int getStatus() {
		return status;
	}

	public int getReward() {
		return reward;
	}

	public int getNum() {
		return num;
	}

	public String getExpireTime() {
		return expireTime;
	}
}
