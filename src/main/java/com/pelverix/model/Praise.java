/*
 * Serializable list-adapter entry holding one user's id, nickname and icon URL as strings. Each is
 * null until its setter runs, and there is no logic beyond the getters and setters.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;

import java.io.Serializable;

public class Praise implements AdapterEntity, Serializable {
	private static final long serialVersionUID=1L;
	private String UserId;
	private String NickName;
	private String UserIconURL;
	public String getUserId()
	{
		return UserId;
	}
	public void setUserId(String userId)
	{
		this.UserId=userId;
	}
	public String getNickName()
	{
		return NickName;
	}
	public void setNickName(String nickName)
	{
		this.NickName=nickName;
	}
	public String getUserIconURL()
	{
		return UserIconURL;
	}
	public void setUserIconURL(String userIconURL)
	{
		this.UserIconURL=userIconURL;
	}
	
}
