package com.pelverix.model.resp;

import com.pelverix.model.GiftItem;

import java.io.Serializable;
import java.util.List;

/**
 * Award summary: ranking, total coins, number of users, their icons and gifts. Either list may be
 * null.
 */
public class AwardInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private int ranking;
	private int awardCoinTotal;
	private int awardUserTotal;
	private List<String> awardUserIcons;
	private List<GiftItem> gifts;

	public int getRanking() {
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

	public List<GiftItem> getGifts() {
		return gifts;
	}
}
