package com.pelverix.model.resp;

import java.io.Serializable;
import java.util.List;

public class AwardInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String ranking;
	private int awardCoinTotal;
	private int awardUserTotal;
	private List<String> awardUserIcons;
	private String gifts;

	public String getRanking() {
		return ranking;
	}

	public int getAwardCoinTotal() {
		return awardCoinTotal;
	}

	public int getAwardUserTotal() {
		return awardUserTotal;
	}

	public List<String> getAwardUserIcons() {
		return awardUserIcons;
	}

	public String getGifts() {
		return gifts;
	}
}
