package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

public class BookRewards implements Serializable {
	private static final long serialVersionUID = 1L;

	private boolean end;
	private String count;
	private String num;
	private List<ExcetionalSeries> rewards;

	public boolean isEnd() {
		return end;
	}

	public String getCount() {
		return count;
	}

	public String getNum() {
		return num;
	}

	public List<ExcetionalSeries> getRewards() {
		return rewards;
	}
}
