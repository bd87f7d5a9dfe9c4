/*
 * ORMLite-mapped row of "_update_extra_info", keyed by bookId, recording a chapter count and an
 * update time. Setters return this so calls can be chained, for example getInstance(id,
 * 12).setUpdateTime(t).
 */
package com.pelverix.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "_update_extra_info")
public class UpdateExtraInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * id = true makes bookId the primary key, so each bookId identifies at most one row.
     */
    @DatabaseField(columnName = "bookId", id = true)
    private String bookId;

    @DatabaseField(columnName = "chapterCount")
    private int chapterCount;

    @DatabaseField(columnName = "updateTime")
    private long updateTime;

    /**
     * Leaves updateTime at 0 until setUpdateTime is called.
     */
    public static UpdateExtraInfo getInstance(String bookId, int chapterCount) {
        UpdateExtraInfo uei = new UpdateExtraInfo();
        uei.setBookId(bookId);
        uei.setChapterCount(chapterCount);
        return uei;
    }

    public String getBookId() {
        return bookId;
    }

    /**
     * Returning this does not affect ORMLite, which reads and writes the annotated fields directly
     * unless useGetSet is set.
     */
    public UpdateExtraInfo setBookId(String bookId) {
        this.bookId = bookId;
        return this;
    }

    public int getChapterCount() {
        return chapterCount;
    }

    public UpdateExtraInfo setChapterCount(int chapterCount) {
        this.chapterCount = chapterCount;
        return this;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public UpdateExtraInfo setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
        return this;
    }
}
