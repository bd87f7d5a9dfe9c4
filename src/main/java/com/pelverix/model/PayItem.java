/*
 * Serializable bean for one payment tier: the money paid and three gold amounts (default, given,
 * total). totalGoldNum is stored as set and is not derived here from the other two.
 */
package com.pelverix.model;

import java.io.Serializable;

public class PayItem implements Serializable{

	private static final long serialVersionUID=1L;
	private int payMoney;
	private int defaultGoldNum;
	private int giveGoldNum;
	private int totalGoldNum;
	public int getPayMoney(){
		return payMoney;
	}
	public void setPayMoney(int payMoney){
		this.payMoney=payMoney;
	}
	public int getDefaultGoldNum(){
		return defaultGoldNum;
	}
	public void setDefaultGoldNum(int defaultGoldNum){
		this.defaultGoldNum=defaultGoldNum;
	}
	public int getGiveGoldNum(){
		return giveGoldNum;
	}
	public void setGiveGoldNum(int giveGoldNum){
		this.giveGoldNum=giveGoldNum;
	}
	public int getTotalGoldNum(){
		return totalGoldNum;
	}
	public void setTotalGoldNum(int totalGoldNum){
		this.totalGoldNum=totalGoldNum;
	}
}
