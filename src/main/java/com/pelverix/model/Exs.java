package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

/**
 * Same shape as BookRewards, except the list is named exs instead of rewards.
 */
public class Exs implements Serializable {
	private static final long serialVersionUID = 1L;

	private List<ExcetionalSeries> exs;
	private int count;
	private int num;
	private boolean end;

	public List<ExcetionalSeries> getExs() {
		return exs;
	}

	public int getCount() {
		return count;
	}

	public int getNum() {
		return num;
	}

	public boolean isEnd() {
		return end;
	}
}
