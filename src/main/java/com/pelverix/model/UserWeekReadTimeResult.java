/*
 * Serializable result holder for weekly reading-time exchange figures. It holds the beans and
 * coupons that can still be exchanged or have already been exchanged, the reading time so far, the
 * reading time still needed for the next exchange, and whether a limit has been reached. It has no
 * logic: every field starts at 0 or false until a setter runs.
 */
package com.pelverix.model;

import java.io.Serializable;

public class UserWeekReadTimeResult implements Serializable {
    private static final long serialVersionUID = 1L;
    private int canExchangeBean;/*可以兑换的阅读豆数量*/
    private int canExchangeCoupon;/*可以兑换的优惠券*/
    private int hasExchangedCoupon;/*已兑换的优惠券*/
    private int hasExchangeBean;/*已兑换的阅读豆*/
    private int needReadTimes;/*距离下一次兑换需要达到的阅读时间*/
    private boolean isTopLimit;/*是否达到限制*/
    private int readTimes;/*阅读时长*/

    public int getReadTimes() {
        return readTimes;
    }

    public void setReadTimes(int readTimes) {
        this.readTimes = readTimes;
    }

    public int getHasExchangedCoupon() {
        return hasExchangedCoupon;
    }

    public void setHasExchangedCoupon(int hasExchangedCoupon) {
        this.hasExchangedCoupon = hasExchangedCoupon;
    }

    public int getCanExchangeCoupon() {
        return canExchangeCoupon;
    }

    public void setCanExchangeCoupon(int canExchangeCoupon) {
        this.canExchangeCoupon = canExchangeCoupon;
    }

    public int getNeedReadTimes() {
        return needReadTimes;
    }

    public void setNeedReadTimes(int needReadTimes) {
        this.needReadTimes = needReadTimes;
    }

    public boolean isTopLimit() {
        return isTopLimit;
    }

    /**
     * Named without the "is" prefix, matching the isTopLimit getter under the bean convention used
     * for boolean properties.
     */
    public void setTopLimit(boolean topLimit) {
        isTopLimit = topLimit;
    }

    public int getHasExchangeBean() {
        return hasExchangeBean;
    }

    public void setHasExchangeBean(int hasExchangeBean) {
        this.hasExchangeBean = hasExchangeBean;
    }

    public int getCanExchangeBean() {
        return canExchangeBean;
    }

    public void setCanExchangeBean(int canExchangeBean) {
        this.canExchangeBean = canExchangeBean;
    }
}
