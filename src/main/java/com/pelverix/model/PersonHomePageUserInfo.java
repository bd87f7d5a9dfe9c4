/*
 * Serializable user profile for a home page: a VIP flag plus icon URL, nickname, gender and intro
 * strings. The capitalized fields are reached through the getters and setters shown. The
 * no-argument constructor leaves the strings null and isVip false.
 */
package com.pelverix.model;

import java.io.Serializable;

public class PersonHomePageUserInfo implements Serializable {
	private static final long serialVersionUID=1L;
	private boolean isVip;
	private String UserIconURL;
	private String NickName;
	private String Gender;
	private String Intro;
	
	public PersonHomePageUserInfo(){
		
	};
	
	/**
	 * The iconURL argument is stored in UserIconURL, and the other arguments go to the fields of
	 * the same name.
	 */
	public PersonHomePageUserInfo(boolean isVip,String iconURL,String nickName,String gender,String intro){
		this.isVip=isVip;
		this.UserIconURL=iconURL;
		this.NickName=nickName;
		this.Gender=gender;
		this.Intro=intro;
	}
	
	public boolean isVip(){
		return isVip;
	}
	public void setIsVip(boolean isVip){
		this.isVip=isVip;
	}
	
	public String getUserIconURL(){
		return UserIconURL;
	}
	public void setUserIconURL(String userIconURL){
		this.UserIconURL=userIconURL;
	}
	
	public String getNickName(){
		return NickName;
	}
	public void setNickName(String nickName){
		this.NickName=nickName;
	}
	
	public String getGender(){
		return Gender;
	}
	public void setGender(String gender){
		this.Gender=gender;
	}
	
	public String getIntro(){
		return Intro;
	}
	public void setIntro(String intro){
		this.Intro=intro;
	}
}
