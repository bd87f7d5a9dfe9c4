/*
 * Serializable landing target made of a landType code, up to two string parameters and a
 * paramCount. toMsgLandModel copies the type and parameters into a MsgLandModel. landType_help is
 * kept on this object but is not passed on.
 */
package com.pelverix.model.bookdetail;

import com.pelverix.model.MsgLandModel;

import java.io.Serializable;

public class Land implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private int landType;
	private int paramCount;
	private String param1;
	private String param2;
	private String landType_help;
	

	public Land(){
		
	}
	
	/**
	 * Sets only the type; paramCount stays 0 and both parameters stay null.
	 */
	public Land(int landType) {
		super();
		this.landType = landType;
	}
	
	public int getLandType() {
		return landType;
	}
	public void setLandType(int landType) {
		this.landType = landType;
	}
	public int getParamCount() {
		return paramCount;
	}
	public void setParamCount(int paramCount) {
		this.paramCount = paramCount;
	}
	public String getParam1() {
		return param1;
	}
	public void setParam1(String param1) {
		this.param1 = param1;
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
	
	/**
	 * Returns a new MsgLandModel on each call that carries param1, param2, paramCount and
	 * landType; landType_help is not copied.
	 */
	public MsgLandModel toMsgLandModel(){
		MsgLandModel msgLand=new MsgLandModel();
		msgLand.setParam1(param1);
		msgLand.setParam2(param2);
		msgLand.setParamCount(paramCount);
		msgLand.setLandType(landType);
		return msgLand;
	}
}
