/*
 * Serializable, adapter-ready holder for four integer reading statistics. They are set together by
 * the four-argument constructor or one at a time through setters.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;

import java.io.Serializable;

public class ExperienceInfo implements AdapterEntity, Serializable {


    private static final long serialVersionUID = 1L;
    /**
     * All four counters start at 0, so an object from the no-argument constructor reports zero for
     * each value until it is set.
     */
    private int readedBookCount = 0;
    private int rankRatio = 0;
    private int readTimes = 0;
    private int days = 0;

    public ExperienceInfo() {
        super();
    }

    /**
     * Values are stored unchecked; negative numbers are kept as given.
     */
    public ExperienceInfo(int readedBookCount, int rankRatio, int readTimes,
                          int days) {
        super();
        this.readedBookCount = readedBookCount;
        this.rankRatio = rankRatio;
        this.readTimes = readTimes;
        this.days = days;

    }

    public int getReadedBookCount() {
        return readedBookCount;
    }

    public void setReadedBookCount(int readedBookCount) {
        this.readedBookCount = readedBookCount;
    }

    public int getRankRatio() {
        return rankRatio;
    }

    public void setRankRatio(int rankRatio) {
        this.rankRatio = rankRatio;
    }

    public int getReadTimes() {
        return readTimes;
    }

    public void setReadTimes(int readTimes) {
        this.readTimes = readTimes;
    }

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }


}
