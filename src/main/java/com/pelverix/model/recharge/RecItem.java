/*
 * One recharge option: its id, the cash price with a currency unit, the coins and coupons it
 * grants, and optional platform, VIP count, marketing label and discount values. getShowPriceText
 * formats the price for display according to unit. getPayType is a static lookup that turns a
 * PAY_TYPE into a PayType with a display name and an icon. isFirstRechargeItem and hasDiscount are
 * checks derived from saveMoneyLabel and discount.
 */
package com.pelverix.model.recharge;

import com.core.sdk.ui.adapter.AdapterEntity;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.model.PayType;
import com.pelverix.pay.PAY_TYPE;

import java.io.Serializable;

public class RecItem implements AdapterEntity,Serializable {

    /**
     * 版本号
     */
    private static final long serialVersionUID = 1L;

    /**
     * 支付项标识
     */
    private String id;

    /**
     * 消费的现金 默认人民币（单位是元）
     */
    private float money;
    
    /**
     * Currency selector read by getShowPriceText: 1 means US dollars, 2 means HK dollars, and any
     * other value, including the default 0, is shown in 元.
     */
    private int unit;
    /**
     * 获得的书阅币
     */
    private int coin;

    /**
     * 获得的优惠券
     */
    private int coupon;
    
    /**
     * 图片
     */
    private String imgUrl;
    
    /**
     * 平台
     */
    private int platform= 27;

    /**
     * VIP数量
     */
    private int vipCount;

    /**
     * 首充优惠营销标语
     */
    private String saveMoneyLabel;

    /**
     * Counted as a real discount only when it lies in the range 1 to 99; see hasDiscount.
     */
    private int discount;

    public RecItem(){
        
    }

    /**
     * Sets only the id, price, coins and coupons; unit, platform, imgUrl and the label keep their
     * field defaults.
     */
    public RecItem(String id, float money, int coin, int coupon) {
        this.id=id;
        this.money=money;
        this.coin=coin;
        this.coupon=coupon;
    }
    
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public float getMoney() {
        return money;
    }

    public void setMoney(float money) {
        this.money = money;
    }

    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public int getCoin() {
        return coin;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public int getCoupon() {
        return coupon;
    }

    public void setCoupon(int coupon) {
        this.coupon = coupon;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public int getPlatform() {
        return platform;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public int getVipCount() {
        return vipCount;
    }

    public void setVipCount(int vipCount) {
        this.vipCount = vipCount;
    }

    public String getSaveMoneyLabel() {
        return saveMoneyLabel;
    }

    public void setSaveMoneyLabel(String saveMoneyLabel) {
        this.saveMoneyLabel = saveMoneyLabel;
    }

    public String getShowPriceText(){
        // Drops the decimal part for whole amounts, so 15.0f becomes "15", while 15.5f stays
        // "15.5".
        String mvStr=money==((int)money) ? ("" + ((int)money)) : (money+"");
        String showPriceText="";
        // Example: money 30 with unit 0 gives "30元", and with unit 2 gives "HK$ 30".
        switch (unit) {
            case 1:showPriceText="$ "+mvStr;break;
            case 2:showPriceText="HK$ "+mvStr;break;
            default:showPriceText=mvStr+"元";break;
        }
        return showPriceText;
    }
    
    /**
     * Creates a new PayType for each call, pairing the given type with a display name and a
     * drawable resource.
     */
    public static PayType getPayType(PAY_TYPE pay_type_id){
        PayType pt;
        if(pay_type_id==PAY_TYPE.paypal){
            pt= new PayType(pay_type_id, "PayPal", R.drawable.pay_paypal);
        }else if(pay_type_id==PAY_TYPE.wxpay){
            pt= new PayType(pay_type_id, "微信", R.drawable.pay_weixin);
        }else if(pay_type_id==PAY_TYPE.alipay){
            pt=new PayType(pay_type_id,"支付宝", R.drawable.pay_alipay);
        }else if(pay_type_id==PAY_TYPE.qq_pay){
            pt= new PayType(pay_type_id,"QQ钱包",R.drawable.pay_qq);
        }else if(pay_type_id==PAY_TYPE.union_pay){
            pt= new PayType(pay_type_id, "银行卡", R.drawable.pay_bank);
        }else if(pay_type_id==PAY_TYPE.credit_pay){
            pt= new PayType(pay_type_id,"信用卡", R.drawable.pay_credit);
        }else if(pay_type_id==PAY_TYPE.gg_pay){
            pt= new PayType(pay_type_id,"GooglePay", R.drawable.pay_google);
        }else{
        	// Any PAY_TYPE without a branch above fails here instead of returning null.
        	throw new RuntimeException("unSupport PAY_TYPE :"+pay_type_id.name());
        }
        return pt;
    }

    public boolean isFirstRechargeItem(){
        // The label must equal "首充" after trimming, so a label with surrounding spaces still
        // matches, but a longer text containing it does not.
        return StringUtil.isNotEmpty(saveMoneyLabel)
                && "首充".equals(saveMoneyLabel.trim());
    }

    public int getDiscount() {
        return discount;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    /**
     * 是否设置了折扣
     */
    public boolean hasDiscount(){
        // Both bounds are exclusive: 0 and 100 return false, while 1 and 99 return true.
        return discount>0 && discount<100;
    }
}
