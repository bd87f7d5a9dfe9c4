/*
 * Serializable aggregate for the featured page. It holds lists of carousel and focus images,
 * content tags, large ads, top categories, banners, and primary and secondary titles, plus a
 * single bag group, extra info and a recommended banner image. Every member is a plain getter and
 * setter pair with no defaults or cross-field checks, so any list left unset reads as null.
 */
package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

public class JXModel implements Serializable{
	
	private static final long serialVersionUID = 1L;
	/**
	 * Carousels and focus share the JXImageItem type, so both use the same entry shape and are
	 * told apart only by which list holds them.
	 */
	private List<JXImageItem> carousels;// 顶部图片模型
	private List<JXImageItem> focus;// 焦点图片
	private List<JXBookTagInfo> bookTags;// 内容标签
	private List<JXBuglet> buglets;// 巨幅广告
	private List<JXPlateInfo> icons;// 顶部分类
	private JXBags bags;// 书袋
	private JXExtraInfo extraInfo;//额外信息，如选中导航、选中顶部图片位置
	private List<JXBanner> banners;//顶部广告图片组(Banner)
	private List<JXTitle2> secondaryTitles;//推荐子标题
	/**
	 * Holds JXTitle items, the same element type JXPrimaryTitle wraps, while secondaryTitles holds
	 * JXTitle2.
	 */
	private List<JXTitle> primaryTitle;//推荐标题
	/**
	 * A single JXImageItem rather than a list, unlike carousels and focus.
	 */
	private JXImageItem recomendBanner;//推荐专区广告大图
	
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}
	public List<JXImageItem> getCarousels() {
		return carousels;
	}
	public void setCarousels(List<JXImageItem> carousels) {
		this.carousels = carousels;
	}
	public List<JXImageItem> getFocus() {
		return focus;
	}
	public void setFocus(List<JXImageItem> focus) {
		this.focus = focus;
	}
	public List<JXBookTagInfo> getBookTags() {
		return bookTags;
	}
	public void setBookTags(List<JXBookTagInfo> bookTags) {
		this.bookTags = bookTags;
	}
	public List<JXBuglet> getBuglets() {
		return buglets;
	}
	public void setBuglets(List<JXBuglet> buglets) {
		this.buglets = buglets;
	}
	public JXBags getBags() {
		return bags;
	}
	public void setBags(JXBags bags) {
		this.bags = bags;
	}
	public List<JXPlateInfo> getIcons() {
		return icons;
	}
	public void setIcons(List<JXPlateInfo> icons) {
		this.icons = icons;
	}
	public JXExtraInfo getExtraInfo() {
		return extraInfo;
	}
	public void setExtraInfo(JXExtraInfo extraInfo) {
		this.extraInfo = extraInfo;
	}
	public List<JXBanner> getBanners() {
		return banners;
	}
	public void setBanners(List<JXBanner> banners) {
		this.banners = banners;
	}
	public List<JXTitle2> getSecondaryTitles() {
		return secondaryTitles;
	}
	public void setSecondaryTitles(List<JXTitle2> secondaryTitles) {
		this.secondaryTitles = secondaryTitles;
	}
	public List<JXTitle> getPrimaryTitle() {
		return primaryTitle;
	}
	public void setPrimaryTitle(List<JXTitle> primaryTitle) {
		this.primaryTitle = primaryTitle;
	}
	public JXImageItem getRecomendBanner() {
		return recomendBanner;
	}
	public void setRecomendBanner(JXImageItem recomendBanner) {
		this.recomendBanner = recomendBanner;
	}
}
