/*
 * Serializable image entry with a URL, a MsgLandModel, an order, a title and a local image id.
 */
package com.pelverix.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class JXImageItem implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Gson fills this field from either the img or the icon key and writes it back under img.
	 */
	@SerializedName(alternate = "icon", value = "img")
	private String img;// 分类图片URL
	
	private MsgLandModel land;// 推送模型
	
	private int order;
	
	private String title;
	
	private int locImgId;
	
	
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}


	public String getImg() {
		return img;
	}


	public void setImg(String img) {
		this.img = img;
	}


	public MsgLandModel getLand() {
		return land;
	}


	public void setLand(MsgLandModel land) {
		this.land = land;
	}


	public int getOrder() {
		return order;
	}


	public void setOrder(int order) {
		this.order = order;
	}


	public String getTitle() {
		return title;
	}


	public void setTitle(String title) {
		this.title = title;
	}


	public int getLocImgId() {
		return locImgId;
	}


	public void setLocImgId(int locImgId) {
		this.locImgId = locImgId;
	}


	/**
	 * Sets only the local image id, leaving img, land and title null and order 0.
	 */
	public JXImageItem(int locImgId) {
		super();
		this.locImgId = locImgId;
	}

	public JXImageItem() {
		super();
	}
}
