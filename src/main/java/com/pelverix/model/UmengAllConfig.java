package com.pelverix.model;

import java.io.Serializable;

/**
 * Int fields read as 0 and String fields as null until filled. Only lastUpdateTime can be set from
 * here.
 */
public class UmengAllConfig implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Has a setter but no getter here, so it can be stored but not read back through this class.
	 */
	private long lastUpdateTime;
	private long a11;
	private int a13;
	private int a6;
	private String a22;
	/**
	 * Kept as long, so values beyond 2147483647 fit without wrapping.
	 */
	private long bookCacheTime;
	private int openDiskGuaHao;
	private int a4;
	private String a9;
	private int showVipMoreMeal;
	private int maxShareCount;
	private int repairGold;
	private int a2;
	private int showInstallTask;
	private int chapterCacheByWifi;
	private int chapterCacheBy3g;
	private int a1_intent;
	private int a15;
	private String manHotFlag;
	private String womanHotFlag;
	private String publishHotFlag;
	private int a16;
	private int a18;
	private int a17;
	private int a12;
	private int showBookDetailVipBtn;
	private int a7;
	private int a3;
	/**
	 * cdnPre is a String, while cdnOpened is an int switch read separately.
	 */
	private String cdnPre;
	private int cdnOpened;
	private int useHuawei;
	private int addMainFlowTab;

	public long getA11() {
		return a11;
	}

	public int getA13() {
		return a13;
	}

	public int getA6() {
		return a6;
	}

	public String getA22() {
		return a22;
	}

	public long getBookCacheTime() {
		return bookCacheTime;
	}

	public int getOpenDiskGuaHao() {
		return openDiskGuaHao;
	}

	public int getA4() {
		return a4;
	}

	public String getA9() {
		return a9;
	}

	public int getShowVipMoreMeal() {
		return showVipMoreMeal;
	}

	public int getMaxShareCount() {
		return maxShareCount;
	}

	public int getRepairGold() {
		return repairGold;
	}

	public int getA2() {
		return a2;
	}

	public int getShowInstallTask() {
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

	public int getA15() {
		return a15;
	}

	public String getManHotFlag() {
		return manHotFlag;
	}

	public String getWomanHotFlag() {
		return womanHotFlag;
	}

	public String getPublishHotFlag() {
		return publishHotFlag;
	}

	public int getA16() {
		return a16;
	}

	public int getA18() {
		return a18;
	}

	public int getA17() {
		return a17;
	}

	public int getUseHuawei() {
		return useHuawei;
	}

	public int getAddMainFlowTab() {
		return addMainFlowTab;
	}

	public int getA12() {
		return a12;
	}

	public int getShowBookDetailVipBtn() {
		return showBookDetailVipBtn;
	}

	public int getA3() {
		return a3;
	}

	public int getA7() {
		return a7;
	}

	public String getCdnPre() {
		return cdnPre;
	}

	public int getCdnOpened() {
		return cdnOpened;
	}

	public void setLastUpdateTime(long lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}
}
