/*
 * Stores one purchase record as an ORMLite row in table _buy_record, and is also an adapter entity
 * and Serializable. Every constructor stamps createTime with the current time in milliseconds, and
 * the database assigns the row id bid. The two constructors that take arguments pass the book
 * title through toSample, but setBookTitle stores its argument unchanged. The chapter range fields
 * stay null unless the six-argument constructor or their setters fill them.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 购买流水
 * 
 */
@DatabaseTable(tableName = "_buy_record")
public class BuyRecord implements AdapterEntity, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Because of generatedId, the database fills this on insert, so a record built in code holds 0
     * until ORMLite creates the row and writes the id back.
     */
    @DatabaseField(columnName = "bid", generatedId = true)
    private int bid;

    @DatabaseField(columnName = "userId")
    private String userId;

    @DatabaseField(columnName = "bookId")
    private String bookId;

    @DatabaseField(columnName = "goldNum")
    private int goldNum;

    /**
     * Both chapter text columns default to null, so records built with the four-argument
     * constructor store null in both.
     */
    @DatabaseField(columnName = "startChapterText")
    private String startChapterText = null;

    @DatabaseField(columnName = "endChapterText")
    private String endChapterText = null;

    @DatabaseField(columnName = "createTime")
    private long createTime;

    @DatabaseField(columnName = "extra1")
    private String extra1;

    @DatabaseField(columnName = "bookTitle")
    private String bookTitle;

    /**
     * ORMLite builds loaded rows through this constructor and then sets the stored fields, so the
     * timestamp taken here is replaced by the saved createTime.
     */
    public BuyRecord() {
        this.createTime = System.currentTimeMillis();
    }

    public BuyRecord(String userId, String bookId, int goldNum,
            String bookTitle) {
        this.userId = userId;
        this.bookId = bookId;
        this.goldNum = goldNum;
        this.createTime = System.currentTimeMillis();
        this.bookTitle = toSample(bookTitle);
    }

    public BuyRecord(String userId, String bookId, int goldNum,
            String startChapterText, String endChapterText, String bookTitle) {
        this.userId = userId;
        this.bookId = bookId;
        this.goldNum = goldNum;
        this.startChapterText = startChapterText;
        this.endChapterText = endChapterText;
        this.createTime = System.currentTimeMillis();
        this.bookTitle = toSample(bookTitle);
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public int getBid() {
        return bid;
    }

    public void setBid(int bid) {
        this.bid = bid;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public int getGoldNum() {
        return goldNum;
    }

    public void setGoldNum(int goldNum) {
        this.goldNum = goldNum;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getExtra1() {
        return extra1;
    }

    public void setExtra1(String extra1) {
        this.extra1 = extra1;
    }

    /**
     * Null or all-whitespace input gives an empty string; otherwise both ends are trimmed and
     * every \r and \n is removed, e.g. "  Book\nOne \r" becomes "BookOne".
     */
    private static String toSample(String str) {
        if (str == null || str.trim().length() == 0)
            return "";
        return str.trim().replace("\r", "").replace("\n", "");
    }

    public String getStartChapterText() {
        return startChapterText;
    }

    public void setStartChapterText(String startChapterText) {
        this.startChapterText = startChapterText;
    }

    public String getEndChapterText() {
        return endChapterText;
    }

    public void setEndChapterText(String endChapterText) {
        this.endChapterText = endChapterText;
    }

    public String getBookTitle() {
        return bookTitle;
    }

    public void setBookTitle(String bookTitle) {
        this.bookTitle = bookTitle;
    }

}
