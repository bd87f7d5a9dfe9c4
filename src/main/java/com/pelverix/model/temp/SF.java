/*
 * Pairs a code with a time string and normalizes purely numeric codes by dropping their leading
 * zeros, which happens on construction, in setCode and again in getCode.
 */
package com.pelverix.model.temp;

import com.core.sdk.utils.DateUtil;
import com.core.sdk.utils.StringUtil;

import java.io.Serializable;

public class SF implements Serializable{
	public final static String SF_INFO_STREAM="65";
	public final static String SF_BUILD_IN_BOOK="7";
	private static final long serialVersionUID = 1L;
	private String code;
	private String time;

	public SF(String code,long time){
		// Epoch milliseconds are formatted through DateUtil with the pattern yyyy-MM-dd HH:mm:ss.
		this.time= DateUtil.formatDate(time,"yyyy-MM-dd HH:mm:ss");
		setCode(code);
	}
	/**
	 * This constructor stores the time string exactly as given, with no format check.
	 */
	public SF(String code,String time){
		this.time= time;
		setCode(code);
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getCode() {
		return replacePre(code);
	}

	public void setCode(String code) {
		this.code = replacePre(code);
	}

	public static SF create(String code){
		return new SF(replacePre(code),System.currentTimeMillis());
	}

	public static SF createNull(){
		return null;
	}

	//去掉纯数字code的前导0
	private static String replacePre(String code){
		//对code进行检查
		if(!StringUtil.isEmpty(code)){
			if(code.startsWith("0")){
				// Only codes of 2 to 9 digits are stripped: "0042" becomes "42" and "00" becomes
				// an empty string, while "0" and any code containing a non-digit stay unchanged.
				if(code.matches("\\d{2,9}")){
					char[] chars=code.toCharArray();
					StringBuilder stringBuilder=new StringBuilder();
					for(char ch:chars){
						if(stringBuilder.length()==0 && ch=='0'){
							continue;
						}
						stringBuilder.append(ch);
					}
					code=stringBuilder.toString();
				}
			}
		}
		return code;
	}
}
