/*
 * Top-level welfare response holding a list of NewWelfareItem, one NewWelfareItemMore and two time
 * strings.
 */
package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

public class NewWelfareResult implements Serializable {

	private static final long serialVersionUID = 1L;

    /**
     * The same two time strings also appear on each NewWelfareItem, so each item can carry its own
     * copies.
     */
    private String nowTime;

    private String userCreateDate;

    /**
     * Null until setWelfares is called; the getter returns the stored list itself.
     */
    private List<NewWelfareItem> welfares;

    private NewWelfareItemMore moreWelfare;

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

    public List<NewWelfareItem> getWelfares() {
        return welfares;
    }

    public void setWelfares(List<NewWelfareItem> welfares) {
        this.welfares = welfares;
    }

    public NewWelfareItemMore getMoreWelfare() {
        return moreWelfare;
    }

    public void setMoreWelfare(NewWelfareItemMore moreWelfare) {
        this.moreWelfare = moreWelfare;
    }
}
