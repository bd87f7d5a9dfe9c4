/*
 * Stores a reading bookmark in the _bookmark table through ORMLite, keyed by uuid, and also serves
 * as a list adapter item. A bookmark's place is its chapterIndex plus showableIndex and
 * indexOfShowable, with a read scale and a title and description alongside. opState and
 * lastModifyTime are persisted with it and copied by toPPR into a PageInfoPositionRecord, which
 * stamps action type 3 and reuses uuid as the record's rid. showDivider and itemType have no
 * DatabaseField annotation, so they are never persisted and start again at true and 0 whenever an
 * object is created.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "_bookmark")
public class Bookmark implements AdapterEntity, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * uuid is the id column, so it is the value ORMLite uses to find this row when updating or
     * deleting it.
     */
    @DatabaseField(columnName = "uuid", id = true)
    private String uuid;

    @DatabaseField(columnName = "bookId")
    private String bookId;

    @DatabaseField(columnName = "chapterIndex")
    private int chapterIndex;

    @DatabaseField(columnName = "scale")
    private float scale;

    @DatabaseField(columnName = "title")
    private String title;

    /**
     * The -1 default is declared for the database column only; the Java field has no initializer
     * and holds 0 until set, and the same holds for indexOfShowable below.
     */
    @DatabaseField(columnName = "showableIndex", defaultValue = "-1")
    private int showableIndex;

    @DatabaseField(columnName = "indexOfShowable", defaultValue = "-1")
    private int indexOfShowable;

    @DatabaseField(columnName = "descStr")
    private String descStr;

    /**
     * 操作状态
     */
    @DatabaseField(columnName = "opState")
    private int opState;

    /**
     * 最后修改时间
     */
    @DatabaseField(columnName = "lastModifyTime")
    private long lastModifyTime;

    /**
     * 是否展示分割线
     */
    private boolean showDivider = true;

    /**
     * Not a database column, so its value lives only in memory and is 0 until set.
     */
    private int itemType;


    /**
     * 书签所属图书的id
     *
     * @return
     */
    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    /**
     * 章节索引
     *
     * @return
     */
    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    /**
     * 已读比例
     *
     * @return
     */
    public float getScale() {
        return scale;
    }

    /**
     * Any float is stored; nothing here keeps the scale within a fixed range.
     */
    public void setScale(float scale) {
        this.scale = scale;
    }


    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getShowableIndex() {
        return showableIndex;
    }

    public void setShowableIndex(int showableIndex) {
        this.showableIndex = showableIndex;
    }

    public int getIndexOfShowable() {
        return indexOfShowable;
    }

    public void setIndexOfShowable(int indexOfShowable) {
        this.indexOfShowable = indexOfShowable;
    }

    /**
     * @return serialVersionUID
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }


    public String getDescStr() {
        return descStr;
    }

    public void setDescStr(String descStr) {
        this.descStr = descStr;
    }

    /**
     * Sets only uuid; every other field keeps its default, with showableIndex and indexOfShowable
     * at 0 rather than the column default -1.
     */
    public Bookmark(String uuid) {
        super();
        this.uuid = uuid;
    }

    /**
     * ORMLite builds objects for rows it reads through a no-argument constructor, so this
     * constructor must stay; field initializers then give showDivider true.
     */
    public Bookmark() {
        super();
    }

    /**
     * Copies fields one to one into a new record; scale, descStr, showDivider and itemType are not
     * carried over.
     */
    public PageInfoPositionRecord toPPR() {
        PageInfoPositionRecord record = new PageInfoPositionRecord();
        record.setOpState(this.getOpState());
        record.setLastModifyTime(this.getLastModifyTime());
        record.setBookId(this.getBookId());
        // Every record made from a bookmark gets action type 3, whatever the bookmark's own state.
        record.setActionType(3);
        record.setRid(this.getUuid());
        record.setChapterIndex(this.getChapterIndex());
        record.setStartShowableIndex(this.getShowableIndex());
        record.setStartIndexOfShowable(this.getIndexOfShowable());
        // The bookmark title is passed on as the record's extra info.
        record.setExtraInfo(this.getTitle());
        return record;
    }

    public int getOpState() {
        return opState;
    }

    public void setOpState(int opState) {
        this.opState = opState;
    }

    public long getLastModifyTime() {
        return lastModifyTime;
    }

    public void setLastModifyTime(long lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }

    /**
     * Fills every persisted column; showDivider and itemType keep their defaults of true and 0.
     */
    public Bookmark(String uuid, String bookId, int chapterIndex, float scale, String title, int showableIndex, int indexOfShowable, String descStr, int opState, long lastModifyTime) {
        super();
        this.uuid = uuid;
        this.bookId = bookId;
        this.chapterIndex = chapterIndex;
        this.scale = scale;
        this.title = title;
        this.showableIndex = showableIndex;
        this.indexOfShowable = indexOfShowable;
        this.descStr = descStr;
        this.opState = opState;
        this.lastModifyTime = lastModifyTime;
    }

    public boolean isShowDivider() {
        return showDivider;
    }

    public void setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }
}
