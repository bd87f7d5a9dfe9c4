package com.pelverix.model;

import java.io.Serializable;

/**
 * Write-only here: ID, coin and name have setters but no getters in this class.
 */
public class OnLineBatchChapterConfig implements Serializable {
	private static final long serialVersionUID = 1L;

	private int ID;
	private int coin;
	private String name;

	public void setID(int ID) {
		this.ID = ID;
	}

	public void setCoin(int coin) {
		this.coin = coin;
	}

	public void setName(String name) {
		this.name = name;
	}
}
