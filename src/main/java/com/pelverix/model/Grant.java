/*
 * Serializable, adapter-ready record of one user entry: id, nickname, gold amount, icon URL and
 * intro, each with a plain getter and setter.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;

import java.io.Serializable;

public class Grant implements AdapterEntity, Serializable
{

	private static final long serialVersionUID = 1L;
	
	private String userID;
	
	private String nickName;
	
	private int goldNum;
	
	private String userIconUrl;
	
	private String userIntro;
	
	

	public Grant()
	{
		super();
	}

	/**
	 * Sets only the id, nickname and gold amount; the icon URL and intro stay null until their
	 * setters are called.
	 */
	public Grant(String userID, String nickName, int goldNum)
	{
		super();
		this.userID = userID;
		this.nickName = nickName;
		this.goldNum = goldNum;
	}

	/**
	 * Static accessor for the serialization id, which is fixed at 1.
	 */
	public static long getSerialVersionUID()
	{
		return serialVersionUID;
	}

	public String getUserID()
	{
		return userID;
	}

	public void setUserID(String userID)
	{
		this.userID = userID;
	}

	public String getNickName()
	{
		return nickName;
	}

	public void setNickName(String nickName)
	{
		this.nickName = nickName;
	}

	public int getGoldNum()
	{
		return goldNum;
	}

	public void setGoldNum(int goldNum)
	{
		this.goldNum = goldNum;
	}

	public String getUserIconUrl()
	{
		return userIconUrl;
	}

	public void setUserIconUrl(String userIconUrl)
	{
		this.userIconUrl = userIconUrl;
	}

	public String getUserIntro()
	{
		return userIntro;
	}

	public void setUserIntro(String userIntro)
	{
		this.userIntro = userIntro;
	}
	
	
}
