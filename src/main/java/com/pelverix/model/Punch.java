/*
 * Model for one sign-in entry: a user ID, a date string and a gold amount set at construction,
 * plus future and VIP flags that start false and change only through setters. getDayOfWeek turns
 * the date string into a Calendar weekday number, and instances are Serializable and usable as
 * adapter entities.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;
import com.core.sdk.utils.DateUtil;
import com.core.sdk.utils.StringUtil;

import java.io.Serializable;
import java.util.Calendar;

public class Punch implements AdapterEntity, Serializable {

    private static final long serialVersionUID = 1L;
    private String userID;
    private int goldNum;
    private String signDate;
    private boolean isFuture = false;
    private boolean isVipSign = false;

    public Punch(String userID, String signDate, int goldNum) {
        this.userID = userID;
        this.signDate = signDate;
        this.goldNum = goldNum;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public int getGoldNum() {
        return goldNum;
    }

    public void setGoldNum(int goldNum) {
        this.goldNum = goldNum;
    }

    public String getSignDate() {
        return signDate;
    }

    public void setSignDate(String signDate) {
        this.signDate = signDate;
    }

    public boolean isFuture() {
        return isFuture;
    }

    public void setFuture(boolean future) {
        isFuture = future;
    }

    public boolean isVipSign() {
        return isVipSign;
    }

    public void setVipSign(boolean vipSign) {
        isVipSign = vipSign;
    }

    /**
     * The result is Calendar.DAY_OF_WEEK, which runs from 1 for Sunday to 7 for Saturday in the
     * default time zone. 1 is also the fallback when signDate is null or empty, or when DateUtil
     * throws while parsing it.
     */
    public int getDayOfWeek() {
        int result = 1;

        if (StringUtil.isNotEmpty(signDate)) {

            long time = -1;

            try {
                time = DateUtil.getMillonsByDateStr(signDate);
            } catch (Exception e) {
                return result;
            }

        Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(time);
        result = calendar.get(Calendar.DAY_OF_WEEK);

        }

        return result;
    }
}
