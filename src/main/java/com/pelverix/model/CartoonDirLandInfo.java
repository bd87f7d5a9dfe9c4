/*
 * Serializable holder for a list of AdapterItem2 chapter entries with a plain getter and setter;
 * the list is null until setChapterInfoList is called.
 */
package com.pelverix.model;

import java.io.Serializable;
import java.util.List;
import com.pelverix.adapter.AdapterItem2;


/**
 * 漫画着落页章节列表
 */
public class CartoonDirLandInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    private List<AdapterItem2> chapterInfoList;

	public List<AdapterItem2> getChapterInfoList() {
		return chapterInfoList;
	}

	public void setChapterInfoList(List<AdapterItem2> chapterInfoList) {
		this.chapterInfoList = chapterInfoList;
	}
}
