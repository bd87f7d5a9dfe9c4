/*
 * Recharge configuration: a list of purchasable RecItem entries, a list of platform integers, a
 * first-recharge flag and an optional RecDiscount. getDefault supplies a locally built
 * configuration of four platform codes and six recharge tiers. That default leaves isFirstRecharge
 * false and discount null.
 */
package com.pelverix.model.recharge;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DataRecConfig implements Serializable{

    /**
     * 是否是首充用户
     */
    private boolean isFirstRecharge;

    /**
     * 内部封装的一个 @see{com.pelverix.model.recharge.RecDiscount}
     */
    private RecDiscount discount;

    /**
     *  版本号
     */
    private static final long serialVersionUID = 1L;

    private List<RecItem> configs;

    private List<Integer> platforms;

    public List<RecItem> getConfigs() {
        return configs;
    }

    public void setConfigs(List<RecItem> configs) {
        this.configs = configs;
    }

    public List<Integer> getPlatforms() {
        return platforms;
    }

    public void setPlatforms(List<Integer> platforms) {
        this.platforms = platforms;
    }

    /**
     * Builds fresh lists on every call, so a caller can change the result without affecting later
     * defaults. The platform codes are stored in the order 2, 1, 8, 16.
     */
    public static DataRecConfig getDefault(){
        DataRecConfig dataRecConfig=new DataRecConfig();
        List<Integer> platformList=new ArrayList<Integer>();
        platformList.add(2);
        platformList.add(1);
        platformList.add(8);
        platformList.add(16);
        dataRecConfig.setPlatforms(platformList);
        dataRecConfig.setConfigs(getCfgList());
        return dataRecConfig;
    }

    /**
     * Each tier is built through the four-argument RecItem constructor, so unit stays 0 (prices
     * shown in 元) and platform stays at its default of 27.
     */
    private static List<RecItem> getCfgList() {
        List<RecItem> list=new ArrayList<RecItem>();
        // In every default tier the coin amount is money times 100, e.g. 15 gives 1500 and 618
        // gives 61800, and the coupon amount grows with the price, starting at 0.
        list.add(new RecItem("39d932ad2432847ef343630c35a98a29",15,1500,0));
        list.add(new RecItem("39d91dc118ef9352fe5d2f3d90a5902b",30,3000,200));
        list.add(new RecItem("39d91dc38db004ce3442e41a7fa9bf24",60,6000,500));
        list.add(new RecItem("39d932ad6995ffe854916a7d80eb7524",98,9800,1000));
        list.add(new RecItem("39d93d67326680d20101b96063bb87c8",198,19800,3000));
        list.add(new RecItem("39d932adb1be847cc495ac3b0adea34e",618,61800,10000));
        return list;
    }

    public boolean isFirstRecharge() {
        return isFirstRecharge;
    }

    public void setFirstRecharge(boolean isFirstRecharge) {
        this.isFirstRecharge = isFirstRecharge;
    }

    public RecDiscount getDiscount() {
        return discount;
    }

    public void setDiscount(RecDiscount discount) {
        this.discount = discount;
    }
    
}
