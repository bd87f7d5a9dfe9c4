/*
 * Groups BookCommentItem children under one date for an expandable list, keeping the date as a
 * long, with DATE_PATTERN giving the yyyyMMdd text form. The no-argument constructor leaves date
 * at 0 until setDate is called.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.BaseExpandGroupData;

import java.io.Serializable;

public class BookCommentGroup  extends BaseExpandGroupData<BookCommentItem,Void> implements Serializable {

    /**
     * 日期模板
     */
    public static final String DATE_PATTERN = "yyyyMMdd";

    private static final long serialVersionUID = 1L;

    private long date;

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public BookCommentGroup(long date) {
        this.date=date;
    }

    public BookCommentGroup() {
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }
}
