/*
 * One welfare entry: icon, name, reward details, status and welfare codes, two time strings and an
 * expiry value.
 */
package com.pelverix.model;

import java.io.Serializable;

public class NewWelfareItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String icon;

    private String name;

    private String rewardDetails;

    /**
     * Plain int codes; this class checks no range on status or welfare.
     */
    private int status;

    private int welfare;

    /**
     * Both time fields stay as raw strings; nothing here parses or compares them.
     */
    private String userCreateDate;

    private String nowTime;

    /**
     * Long value with no unit fixed here; it defaults to 0 when never set.
     */
    private long expireTime;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRewardDetails() {
        return rewardDetails;
    }

    public void setRewardDetails(String rewardDetails) {
        this.rewardDetails = rewardDetails;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getWelfare() {
        return welfare;
    }

    public void setWelfare(int welfare) {
        this.welfare = welfare;
    }

    public String getUserCreateDate() {
        return userCreateDate;
    }

    public void setUserCreateDate(String userCreateDate) {
        this.userCreateDate = userCreateDate;
    }

    public String getNowTime() {
        return nowTime;
    }

    public void setNowTime(String nowTime) {
        this.nowTime = nowTime;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }
}
