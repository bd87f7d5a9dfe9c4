/*
 * One payment option for a list adapter: a PAY_TYPE, its label text, an int icon and a list of
 * RecItem recharge levels. Callers can give type, text and icon, omit the icon, or start empty and
 * use setters.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;
import com.pelverix.model.recharge.RecItem;
import com.pelverix.pay.PAY_TYPE;

import java.io.Serializable;
import java.util.List;

public class PayType implements AdapterEntity,Serializable {

	
	private static final long serialVersionUID=1L;

	/**
	 * 支付标识文字
	 */
	private String text;
	
	/**
	 * 支付类型
	 */
	private PAY_TYPE type;
	
	
	/**
	 * 标签图标
	 */
	private int icon;
	
	public String getText()
	{
		return text;
	}

	public void setText(String text)
	{
		this.text=text;
	}

	public PAY_TYPE getType()
	{
		return type;
	}

	public void setType(PAY_TYPE type)
	{
		this.type=type;
	}

	public static long getSerialVersionUID(){
		return serialVersionUID;
	}

	public int getIcon()
	{
		return icon;
	}

	public void setIcon(int icon)
	{
		this.icon=icon;
	}
	
	public PayType(PAY_TYPE type,String text,int icon){
		this.type=type;
		this.text=text;
		this.icon=icon;
	}
	
	/**
	 * Leaves icon at 0 and levels null.
	 */
	public PayType(PAY_TYPE type,String text){
		this.type=type;
		this.text=text;
	}
	
	/**
	 * Every field stays null or 0 until its setter runs.
	 */
	public PayType(){
	}

	/**
	充值档位列表
	*/
	private List<RecItem> levels;

	public List<RecItem> getLevels() {
		return levels;
	}

	public void setLevels(List<RecItem> levels) {
		this.levels = levels;
	}
	
	
	
	
	
}
