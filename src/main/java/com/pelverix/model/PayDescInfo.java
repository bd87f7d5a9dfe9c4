/*
 * Works out the coin price of a chapter for the current user and book. It packs the amount, a
 * description text and the user's VIP flag into a serializable result. getInstance reads VIP info
 * from AppPreferences and the global-free switch from User, then applies the first pricing rule
 * that matches.
 */
package com.pelverix.model;

import com.pelverix.util.AppPreferences;

import java.io.Serializable;

public class PayDescInfo implements Serializable{

	private static final long serialVersionUID=1L;
	
	/**
	 * 必须金币数量
	 */
	private int needPayCoin;
	
	/**
	 * 描述
	 */
	private String payDesc;
	
	/**
	 * 是否VIP用户
	 */
	private boolean isVipUser=false;
	
	
	public static long getSerialVersionUID(){
		return serialVersionUID;
	}
	public int getNeedPayCoin(){
		return needPayCoin;
	}
	public void setNeedPayCoin(int needPayCoin){
		this.needPayCoin=needPayCoin;
	}

	public String getPayDesc()
	{
		return payDesc;
	}

	public void setPayDesc(String payDesc)
	{
		this.payDesc=payDesc;
	}

	public boolean isVipUser()
	{
		return isVipUser;
	}

	public void setVipUser(boolean isVipUser)
	{
		this.isVipUser=isVipUser;
	}

	
	/**
	 * 从传入参数计算所需金币数量
	 */
	public static PayDescInfo getInstance(Book book,int defaultCoin){
		
		VipInfo vipInfo=AppPreferences.getVipInfo();
		
		boolean isVip=false;
		
		// The user counts as VIP only when VIP info exists and its free time is above zero.
		if(vipInfo!=null && vipInfo.getVipFreeTime()>0){
			isVip=true;
			
		}
		
		int needPayCoinNum=1;
		String desc="";
		
		
		// Rules are checked in order, so global free wins over everything. A VIP user on a
		// discounted non-VIP book pays the discount price, not the 80% rate. book is dereferenced
		// only when global free is off, so a null book fails only then.
		if(User.hasGlobalFree()){
			desc=User.getTextOnGlobalFree();
			needPayCoinNum=0;
		}else if(book.isVip()&&isVip){
			//VIP用户读VIP,那么免费
			needPayCoinNum=0;
			desc="VIP用户也是VIP书籍-免费";
		}else if (book.hasFree())
		{
			// 书本有整本免费的，则免费
			needPayCoinNum=0;
			desc="限免";
		}else if(book.hasDiscount()){
			// 书本有整本折扣的，则按折扣计算
			needPayCoinNum=book.getDiscountGoldNum();
			desc=needPayCoinNum+"分一章";
		}else if(isVip){
			//VIP用户读普通书
			needPayCoinNum=(int)Math.ceil((float)defaultCoin*0.8f);
			desc="是VIP用户但不是VIP书籍-享8折";
		}else{
			//无任何优惠
			needPayCoinNum=defaultCoin;
			desc="无任何优惠-"+needPayCoinNum+"金币";
		}
		
		PayDescInfo di=new PayDescInfo();
		
		di.setNeedPayCoin(needPayCoinNum);
		di.setPayDesc(desc);
		di.setVipUser(isVip);
		
		return di;
	}
}
