/*
 * Carries two display switches, one for the Alipay option and one for search; both start false
 * until a setter turns them on.
 */
package com.pelverix.model;

public class ServerConfigModel {

	boolean isShowAlipay=false;


	boolean isShowSearch=false;
	public boolean isShowAlipay(){
		return isShowAlipay;
	}

	public void setIsShowAlipay(boolean isShowAlipay){
		this.isShowAlipay= isShowAlipay;
	}

	public boolean isShowSearch(){
		return isShowSearch;
	}

	public void setIsShowSearch(boolean isShowSearch){
		this.isShowSearch= isShowSearch;
	}




}
