/*
 * Serializable image carousel entry: a list of image URLs with a click URL, a count URL, start and
 * end date strings, an activity id, a float scroll interval and an int animation type. All fields
 * are plain get/set pairs with no validation, so the dates stay unparsed strings.
 */
package com.pelverix.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ImagesItem implements Serializable{

	private static final long serialVersionUID = 1L;

	/**
	 * Both URLs start explicitly as null and stay null until their setters run.
	 */
	private String clickUrl = null;// 缓存点击Url
	private String counturl = null;//计数url
	/**
	 * Null until setImageurls; the setter stores the given list itself, so later changes to that
	 * list show through.
	 */
	private ArrayList<String> imageurls;//图片url集合
	private String startdate;//开始日期
	private String enddate;//结束日期
	private String activeid;//活动id
	private float duration;//滚动间隔
	private int animationtype;//动画方式
	
	public ArrayList<String> getImageurls() {
		return imageurls;
	}
	public void setImageurls(ArrayList<String> imageurls) {
		this.imageurls = imageurls;
	}
	public String getStartdate() {
		return startdate;
	}
	public void setStartdate(String startdate) {
		this.startdate = startdate;
	}
	public String getEnddate() {
		return enddate;
	}
	public void setEnddate(String enddate) {
		this.enddate = enddate;
	}
	public String getActiveid() {
		return activeid;
	}
	public void setActiveid(String activeid) {
		this.activeid = activeid;
	}
	public float getDuration() {
		return duration;
	}
	public void setDuration(float duration) {
		this.duration = duration;
	}
	public int getAnimationtype() {
		return animationtype;
	}
	public void setAnimationtype(int animationtype) {
		this.animationtype = animationtype;
	}
	
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}
	public String getClickUrl() {
		return clickUrl;
	}
	public void setClickUrl(String clickUrl) {
		this.clickUrl = clickUrl;
	}
	public String getCounturl() {
		return counturl;
	}
	public void setCounturl(String counturl) {
		this.counturl = counturl;
	}

}
