/*
 * Holds a user as parsed from a response; toUser copies it into the app's User model and turns the
 * numeric and boolean fields into strings.
 */
package com.pelverix.model.temp;

import com.google.gson.annotations.SerializedName;
import com.pelverix.model.User;

import java.io.Serializable;

public class TempUser implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String icon;
	private String roleId;
	private String timeNow;
	private int goldNum;
	private String tel;
	private String pwd;
	private int vIPLevelId;
	private String intro;
	private int bigTagType;
	/**
	 * Stays 2 when the response omits gender, so toUser then writes "2".
	 */
	private int gender=2;
	/**
	 * Reads the flag from either "isVIP" or "isvip" in the JSON; writing uses "isVIP".
	 */
	@SerializedName(value = "isVIP",alternate = {"isvip"})
	private boolean isVIP;

	private boolean isNewUser;
	private String newUserExpireTime;

	/**
	 * Builds a new User on every call. Ints and booleans go through string concatenation, so a
	 * vIPLevelId of 3 becomes "3" and an isVIP of false becomes "false"; bigTagType is not copied.
	 */
	public User toUser(){
		User user=new User();
		user.setUserID(id);
		user.setNickName(name);
		user.setUserIconURL(icon);
		user.setUserRoleID(roleId);
		user.setTimeNow(timeNow);
		user.setTel(tel);
		user.setLgaxy(pwd);
		user.setUserIntro(intro);
		user.setAndroidGoldNum(goldNum);
		user.setUserlevelname(vIPLevelId+"");
		user.setIsSubscriber(isVIP+"");
		user.setGender(gender+"");
		user.setFirstName(isNewUser+"");
		user.setEmailAddress(newUserExpireTime);
		return user;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getTimeNow() {
		return timeNow;
	}

	public void setTimeNow(String timeNow) {
		this.timeNow = timeNow;
	}

	public int getGoldNum() {
		return goldNum;
	}

	public void setGoldNum(int goldNum) {
		this.goldNum = goldNum;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public int getvIPLevelId() {
		return vIPLevelId;
	}

	public void setvIPLevelId(int vIPLevelId) {
		this.vIPLevelId = vIPLevelId;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public int getBigTagType() {
		return bigTagType;
	}

	public void setBigTagType(int bigTagType) {
		this.bigTagType = bigTagType;
	}

	/**
	 * These accessors follow the JavaBean pattern for a property named VIP, while Gson reads and
	 * writes the isVIP field directly.
	 */
	public boolean isVIP() {
		return isVIP;
	}

	public void setVIP(boolean VIP) {
		isVIP = VIP;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public boolean isNewUser() {
		return isNewUser;
	}

	public void setNewUser(boolean newUser) {
		isNewUser = newUser;
	}

	public String getNewUserExpireTime() {
		return newUserExpireTime;
	}

	public void setNewUserExpireTime(String newUserExpireTime) {
		this.newUserExpireTime = newUserExpireTime;
	}
}
