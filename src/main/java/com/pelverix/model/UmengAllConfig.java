package com.pelverix.model;

import java.io.Serializable;

public class UmengAllConfig implements Serializable {
	private static final long serialVersionUID = 1L;

	private long lastUpdateTime;
	private long a11;
	private String a13;
	private String a6;
	private String a22;
	private String bookCacheTime;
	private String openDiskGuaHao;
	private String a4;
	private String a9;
	private String showVipMoreMeal;
	private int maxShareCount;
	private int repairGold;
	private String a2;
	private String showInstallTask;
	private int chapterCacheByWifi;
	private int chapterCacheBy3g;
	private int a1_intent;
	private String a15;
	private int manHotFlag;
	private int womanHotFlag;
	private int publishHotFlag;
	private String a16;
	private String a18;
	private int a17;
	private String useHuawei;
	private String addMainFlowTab;

	public long getA11() {
		return a11;
	}

	public String getA13() {
		return a13;
	}

	public String getA6() {
		return a6;
	}

	public String getA22() {
		return a22;
	}

	public String getBookCacheTime() {
		return bookCacheTime;
	}

	public String getOpenDiskGuaHao() {
		return openDiskGuaHao;
	}

	public String getA4() {
		return a4;
	}

	public String getA9() {
		return a9;
	}

	public String getShowVipMoreMeal() {
		return showVipMoreMeal;
	}

	public int getMaxShareCount() {
		return maxShareCount;
	}

	public int getRepairGold() {
		return repairGold;
	}

	public String getA2() {
		return a2;
	}

	public String getShowInstallTask() {
		return showInstallTask;
	}

	public int getChapterCacheByWifi() {
		return chapterCacheByWifi;
	}

	public int getChapterCacheBy3g() {
		return chapterCacheBy3g;
	}

	public int getA1_intent() {
		return a1_intent;
	}

	public String getA15() {
		return a15;
	}

	public int getManHotFlag() {
		return manHotFlag;
	}

	public int getWomanHotFlag() {
		return womanHotFlag;
	}

	public int getPublishHotFlag() {
		return publishHotFlag;
	}

	public String getA16() {
		return a16;
	}

	public String getA18() {
		return a18;
	}

	public int getA17() {
		return a17;
	}

	public String getUseHuawei() {
		return useHuawei;
	}

	public String getAddMainFlowTab() {
		return addMainFlowTab;
	}

	public void setLastUpdateTime(long lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}
}
