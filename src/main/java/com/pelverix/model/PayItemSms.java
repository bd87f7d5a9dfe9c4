/*
 * Serializable holder of three separate PayItem lists, one per field: mobile, unicom and telecom.
 * Each is null until set, and nothing here merges or looks across them.
 */
package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

public class PayItemSms implements Serializable{

	private static final long serialVersionUID=1L;
	
	private List<PayItem> mobile;
	private List<PayItem> unicom;
	private List<PayItem> telecom;
	public List<PayItem> getMobile(){
		return mobile;
	}
	public void setMobile(List<PayItem> mobile){
		this.mobile=mobile;
	}
	public List<PayItem> getUnicom(){
		return unicom;
	}
	public void setUnicom(List<PayItem> unicom){
		this.unicom=unicom;
	}
	public List<PayItem> getTelecom(){
		return telecom;
	}
	public void setTelecom(List<PayItem> telecom){
		this.telecom=telecom;
	}
	
}
