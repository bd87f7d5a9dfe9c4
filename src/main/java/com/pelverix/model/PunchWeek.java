/*
 * Holds a week of sign-in data: a list of Punch entries, a todayDate string, a prize name and two
 * flags. Both constructors leave todayDate and prizeName null. The list is stored by reference, so
 * changes made through getSignDetails reach this object.
 */
package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

public class PunchWeek implements Serializable {

    private static final long serialVersionUID = 1L;
    private List<Punch> signDetails;
    private String todayDate;
    private String prizeName;
    private boolean signToday = false;

    /**
     * It has no initializer, unlike signToday, but as a boolean field it still starts false when
     * the no-argument constructor is used.
     */
    private boolean hasSignLuckDraw;

    public PunchWeek() {
    }

    public PunchWeek(boolean hasSignLuckDraw, List<Punch> signDetails) {
        this.hasSignLuckDraw = hasSignLuckDraw;
        this.signDetails = signDetails;
    }

    public boolean isHasSignLuckDraw() {
        return hasSignLuckDraw;
    }

    public void setHasSignLuckDraw(boolean hasSignLuckDraw) {
        this.hasSignLuckDraw = hasSignLuckDraw;
    }

    public boolean isSignToday() {
        return signToday;
    }

    public void setSignToday(boolean signToday) {
        this.signToday = signToday;
    }

    public String getTodayDate() {
        return todayDate;
    }

    public void setTodayDate(String todayDate) {
        this.todayDate = todayDate;
    }

    public String getPrizeName() {
        return prizeName;
    }

    public void setPrizeName(String prizeName) {
        this.prizeName = prizeName;
    }

    public List<Punch> getSignDetails() {
        return signDetails;
    }

    public void setSignDetails(List<Punch> signDetails) {
        this.signDetails = signDetails;
    }
}
