/*
 * ORMLite-mapped recharge record stored in table _recharge_record and keyed by orderId, holding
 * price, gold amount, notice status, creation time and pay channel. Two helpers turn the int
 * channel and status codes into display labels; everything else is plain get/set.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "_recharge_record")
public class RechargeRecord implements AdapterEntity, Serializable {

	private static final long serialVersionUID = 1L;
    
    /**
     * id=true makes orderId the primary key, so two records with the same orderId map to the same
     * row.
     */
    @DatabaseField(columnName="orderId",id=true)
    private String orderId;
    
    @DatabaseField(columnName="userId")
    private String userId;
    
    @DatabaseField(columnName="price")
    private float price;
    
    @DatabaseField(columnName="goldNum")
    private int goldNum;
    
    @DatabaseField(columnName="noticeStatus")
    private int noticeStatus;
    
    @DatabaseField(columnName="createTime")
    private long createTime;

    @DatabaseField(columnName = "payChannel")
    private int payChannel;

    public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public int getGoldNum() {
		return goldNum;
	}

	public void setGoldNum(int goldNum) {
		this.goldNum = goldNum;
	}

	public int getNoticeStatus() {
		return noticeStatus;
	}

	public void setNoticeStatus(int noticeStatus) {
		this.noticeStatus = noticeStatus;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

    public int getPayChannel() {
        return payChannel;
    }

    public void setPayChannel(int payChannel) {
        this.payChannel = payChannel;
    }
    /**
     * Codes 2 to 9 each get their own label. Any other code, including 0, 1 and negatives, falls
     * through to the same label as 1, which is also the starting value of t. For example,
     * payChannel 0 or 10 returns the code-1 label.
     */
    public String getPayChannelText(){
        String t="支付宝";
        if(payChannel==1){
            t="支付宝";
        }else if(payChannel==2){
            t="微信";
        }else if(payChannel==3){
            t="财付通";
        } else if (payChannel==4){
            t="短信";
        }else if (payChannel==5){
            t="签到";
        }
        else if (payChannel==6){
            t="分享";
        }
        else if (payChannel==7){
            t="绑定手机";
        }else if(payChannel==8){
            t="渠道下载";
        }else if(this.getPayChannel()==9){
            t="PayPal";
        }
        return t;
    }
    /**
     * 0 gives the pending-confirmation label, 1 success, 2 failure and 3 cancellation, and any
     * other code returns an empty string. A new record has noticeStatus 0, so it shows as pending.
     */
    public String getStatusText(){
        String t="";
        if(this.noticeStatus==1){
            t="已成功";
        }else if(this.noticeStatus==0){
            t="待确认";
        }else if(this.noticeStatus==2){
            t="已失败";
        }else if(this.noticeStatus==3){
            t="已取消";
        }
        return t;
    }
}
