package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

public class Exs implements Serializable {
	private static final long serialVersionUID = 1L;

	private List<ExcetionalSeries> exs;
	private String count;
	private String num;
	private boolean end;

	public List<ExcetionalSeries> getExs() {
		return exs;
	}

	public String getCount() {
		return count;
	}

	public String getNum() {
		return num;
	}

	public boolean isEnd() {
		return end;
	}
}
