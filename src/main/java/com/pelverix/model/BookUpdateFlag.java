/*
 * Records a book's update state as two long times and a chapter count, the form that
 * BookUpdateFlagNew.toOldModel produces from its string timestamps. toOldModel leaves a time at 0
 * when its source string is empty, so a stored 0 may mean no time was given.
 */
package com.pelverix.model;

import java.io.Serializable;

public class BookUpdateFlag implements Serializable {

    private static final long serialVersionUID = 1L;
    private String bookId;
    private long lastUpdateDate;
    private long chapterUpdateDate;
    /**
     * Receives chapterCount unchanged in toOldModel; there is no check that it only grows between
     * updates.
     */
    private int lastChapterCount;


    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public long getLastUpdateDate() {
        return lastUpdateDate;
    }

    public void setLastUpdateDate(long lastUpdateDate) {
        this.lastUpdateDate = lastUpdateDate;
    }

    public long getChapterUpdateDate() {
        return chapterUpdateDate;
    }

    public void setChapterUpdateDate(long chapterUpdateDate) {
        this.chapterUpdateDate = chapterUpdateDate;
    }

    public int getLastChapterCount() {
        return lastChapterCount;
    }

    public void setLastChapterCount(int lastChapterCount) {
        this.lastChapterCount = lastChapterCount;
    }
}
