/*
 * Holds one patch description: its patch version, the download URL, and the app version it belongs
 * to.
 */
package com.pelverix.model;

public class PatchModel {

	/**
	 * patch版本
	 */
	private int patchVer;
	
	/**
	 * 升级URL
	 */
	private String url;
	
	/**
	 * App版本，此patch所属的版本号
	 */
	private int appVer;
	
	/**
	 * 升级URL
	 */
	public String getUrl()
	{
		return url;
	}

	/**
	 * 设置升级URL
	 */
	public void setUrl(String url)
	{
		this.url=url;
	}

	/**
	 * There is no no-argument constructor, so every instance must be given all three values;
	 * setters can change them afterwards.
	 */
	public PatchModel(int patchVer,String url,int appVer){
		this.patchVer=patchVer;
		this.url=url;
		this.appVer=appVer;
	}

	public int getAppVer()
	{
		return appVer;
	}

	public void setAppVer(int appVer)
	{
		this.appVer=appVer;
	}

	public int getPatchVer()
	{
		return patchVer;
	}

	public void setPatchVer(int patchVer)
	{
		this.patchVer=patchVer;
	}
}
