/*
 * Describes one config card: icon, title, description, a MsgLandModel and a list of Found images,
 * plus three mutable ints holding scroll state. The five-argument constructor fills only the
 * content fields, so the scroll fields keep their starting values until their setters run.
 */
package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

public class SearchFragmentConfigCardInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String icon;
	private String title;
	private String desc;
	private MsgLandModel land;
	
	/**
	 * 发现---解决界面跳转
	 */
	private int scrollCount=-1;
	/**
	 * scrollCount and lastPosition start at -1 and xOffsetValue at 0, so a getter returning -1
	 * shows the matching setter has not run, unless a caller set -1 itself.
	 */
	private int xOffsetValue=0;
	private int lastPosition=-1;


	private List<Found> imgs;

	
	
	 public SearchFragmentConfigCardInfo() {
	}

	public SearchFragmentConfigCardInfo(List<Found> imgs, String icon, String title, String desc, MsgLandModel land) {
		this.imgs = imgs;
		this.icon = icon;
		this.title = title;
		this.desc = desc;
		this.land = land;
	}

	public List<Found> getImgs() {
		return imgs;
	}

	public void setImgs(List<Found> imgs) {
		this.imgs = imgs;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public MsgLandModel getLand() {
		return land;
	}

	public void setLand(MsgLandModel land) {
		this.land = land;
	}


	public int getScrollCount() {
		return scrollCount;
	}

	public void setScrollCount(int scrollCount) {
		this.scrollCount = scrollCount;
	}

	public int getxOffsetValue() {
		return xOffsetValue;
	}

	public void setxOffsetValue(int xOffsetValue) {
		this.xOffsetValue = xOffsetValue;
	}

	public int getLastPosition() {
		return lastPosition;
	}

	public void setLastPosition(int lastPosition) {
		this.lastPosition = lastPosition;
	}
}
