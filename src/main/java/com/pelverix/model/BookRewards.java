package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

/**
 * A page of rewards with two counters, count and num. Nothing here ties either one to the size of
 * rewards.
 */
public class BookRewards implements Serializable {
	private static final long serialVersionUID = 1L;

	private boolean end;
	private int count;
	private int num;
	private List<ExcetionalSeries> rewards;

	public boolean isEnd() {
		return end;
	}

	public int getCount() {
		return count;
	}

	public int getNum() {
		return num;
	}

	public List<ExcetionalSeries> getRewards() {
		return rewards;
	}
}
