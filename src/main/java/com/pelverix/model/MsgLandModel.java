/*
 * Holds a landing target: a type code, two string parameters, a count, a source, an SF and extra
 * intent data, with getters and setters.
 */
package com.pelverix.model;

import com.pelverix.model.temp.SF;

import java.io.Serializable;
import java.util.Map;

public class MsgLandModel implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 登陆方式：1通知消息
	 */
	public final static int FROM_NOTIFICATION = 1;

	/**
	 * 登陆方式：2启动页左右滑动
	 */
	public final static int FROM_GUIDE = 2;

	/**
	 * Kept as text; getLandType turns it into a number.
	 */
	private String landType;

	private String param1;
	
	private String param2;
	
	private int paramCount;

	private String landType_help;

	private int from;

	private SF sf;
	
	private Map<String, String> tempIntentData;


	/**
	 * Returns -1 when the stored text is null or not a valid integer, since the parse throws and
	 * the catch supplies -1.
	 */
	public int getLandType() {
		int type = -1;
		try {
			type = Integer.parseInt(landType);
		} catch (Exception e) {
			type = -1;
		}
		return type;
	}

	/**
	 * Stores the decimal text of the number, so a later getLandType gives the same value back.
	 */
	public void setLandType(int type) {
		landType = String.valueOf(type);
	}

	public String getParam1() {
		return param1;
	}

	public void setParam1(String param1) {
		this.param1 = param1;
	}

	public int getParamCount() {
		return paramCount;
	}

	public void setParamCount(int paramCount) {
		this.paramCount = paramCount;
	}

	public String getParam2() {
		return param2;
	}

	public void setParam2(String param2) {
		this.param2 = param2;
	}

	public String getLandType_help() {
		return landType_help;
	}

	public void setLandType_help(String landType_help) {
		this.landType_help = landType_help;
	}

	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	public int getFrom() {
		return from;
	}

	public void setFrom(int from) {
		this.from = from;
	}

	public SF getSf() {
		return sf;
	}

	/**
	 * Returns this so the call can be chained right after construction.
	 */
	public MsgLandModel setSf(SF sf) {
		this.sf = sf;
		return this;
	}

	public Map<String, String> getTempIntentData() {
		return tempIntentData;
	}

	public void setTempIntentData(Map<String, String> tempIntentData) {
		this.tempIntentData = tempIntentData;
	}
}
