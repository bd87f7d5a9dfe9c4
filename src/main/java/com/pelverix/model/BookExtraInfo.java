/*
 * Persists, through ORMLite in the _bk_extra_info table, the free chapter count reported for one
 * book. Because bookId is the id column, each bookId identifies at most one row, and freeCount is
 * 0 until set.
 */
package com.pelverix.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "_bk_extra_info")
public class BookExtraInfo implements Serializable {


    private static final long serialVersionUID = 1L;

    @DatabaseField(columnName = "bookId", id = true)
    private String bookId;

    /**
     * 接口返回的免费章节数
     */
    @DatabaseField(columnName = "freeCount")
    private int freeCount;

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public int getFreeCount() {
        return freeCount;
    }

    public void setFreeCount(int freeCount) {
        this.freeCount = freeCount;
    }
}
