/*
 * List-adapter item for a picture category, holding a channel name, a title, an image string and a
 * MsgLandModel land. isSinglePic defaults to false; it can be fixed by the one-argument
 * constructor or changed later. No serialVersionUID is declared, so Java derives one from the
 * class structure.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;

import java.io.Serializable;

public class PictureCategory implements AdapterEntity, Serializable {

	private boolean isSinglePic=false;
	private String channelName;
	private String title;
	private String img;
	private MsgLandModel land;

	public PictureCategory(){
	}
	
	public PictureCategory(boolean isSinglePic){
		this.isSinglePic=isSinglePic;
	}
	
	public String getChannelName(){
		return channelName;
	}

	public void setChannelName(String channelName){
		this.channelName=channelName;
	}

	public String getTitle(){
		return title;
	}
	
	public void setTitle(String title){
		this.title=title;
	}

	public boolean isSinglePic(){
		return isSinglePic;
	}

	public void setSinglePic(boolean isSinglePic){
		this.isSinglePic=isSinglePic;
	}

	public String getImg()
	{
		return img;
	}
	
	public void setImg(String img)
	{
		this.img=img;
	}

	public MsgLandModel getLand()
	{
		return land;
	}
	
	public void setLand(MsgLandModel land)
	{
		this.land=land;
	}
	
}
