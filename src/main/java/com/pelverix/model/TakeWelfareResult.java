package com.pelverix.model;

import java.io.Serializable;

public class TakeWelfareResult implements Serializable {
	private static final long serialVersionUID = 1L;

	private int status;
	private String reward;
	private String num;
	private String expireTime;

	public int getStatus() {
		return status;
	}

	public String getReward() {
		return reward;
	}

	public String getNum() {
		return num;
	}

	public String getExpireTime() {
		return expireTime;
	}
}
