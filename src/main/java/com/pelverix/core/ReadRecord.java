/*
 * Stores a reader's position in one book as an ORMLite row in _book_read_record keyed by uuid:
 * chapter, page, a showable index with an offset inside it, progress values and the last read
 * time. getInstance makes a fresh record at the start of a book, while getCurBak and clone give
 * copies. The read time is kept both as a formatted string and as milliseconds derived from it.
 * checkProgress and skinToLast carry no DatabaseField, so they live only in memory or in
 * serialized form.
 */
package com.pelverix.core;

import com.core.sdk.core.LogUtil;
import com.core.sdk.utils.DateUtil;
import com.core.sdk.utils.StringUtil;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.UUID;

@DatabaseTable(tableName="_book_read_record")
public class ReadRecord implements Serializable,Cloneable {

    private static final long serialVersionUID = 1L;
    @DatabaseField(columnName="userId")
    private String userId="";
    /**
     * 表主键
     */
    @DatabaseField(columnName="uuid",id=true)
    private String uuid;
    /**
     * 书的ID
     */
    @DatabaseField(columnName="bookID")
    private String bookID;
    /**
     * 记录章节数
     */
    @DatabaseField(columnName="chapterIndex")
    private int chapterIndex=0;
    /**
     * 记录分页数
     */
    @DatabaseField(columnName="pageIndex")
    private int pageIndex=0;
    /**
     * 记录章节阅读进度
     */
    @DatabaseField(columnName="progressOfChapter")
    private float progressOfChapter=0f;

    @DatabaseField(columnName="progressOfAll")
    private float progressOfAll=0f;
    /**
     * 最后阅读时间
     */
    @DatabaseField(columnName="lastReadDate")
    private String lastReadDate;

    @DatabaseField(columnName="lastReadDate_millis")
    private long lastReadDateTimeMillis;

    /**
     * The column default of -1 applies where the database fills the column; a record built in Java
     * starts at 0. getDy and setDy read and write this same field.
     */
    @DatabaseField(columnName="showableIndex",defaultValue="-1")
    private int showableIndex=0;

    /**
     * Also read and written through getDyOfORI and setDyOfORI.
     */
    @DatabaseField(columnName="indexOfShowable",defaultValue="-1")
    private int indexOfShowable=0;


    private boolean checkProgress=false;

    private boolean skinToLast=false;


    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUuid(){
        return uuid;
    }

    public void setUuid(String uuid){
        this.uuid=uuid;
    }

    public String getBookID(){
        return bookID;
    }

    public void setBookID(String bookID){
        this.bookID=bookID;
    }

    public int getChapterIndex(){
        return chapterIndex;
    }

    public void setChapterIndex(int chapterIndex){
        this.chapterIndex=chapterIndex;
    }

    /**
     * The setter rejects negatives, so a negative value here can only have been stored some other
     * way; it is reported as 0.
     */
    public int getPageIndex(){
        return Math.max(pageIndex, 0);
    }

    public void setPageIndex(int pageIndex){
        if(pageIndex < 0)throw new IllegalArgumentException("pageIndex = "+pageIndex);
        this.pageIndex=pageIndex;
    }

    public float getProgressOfChapter(){
        return progressOfChapter;
    }

    public void setProgressOfChapter(float progressOfChapter){
        this.progressOfChapter=progressOfChapter;
    }


    public float getProgressOfAll(){
        return progressOfAll;
    }

    public void setProgressOfAll(float progressOfAll){
        this.progressOfAll=progressOfAll;
    }

    public String getLastReadDate(){
        return lastReadDate;
    }

    /**
     * Also parses the string into cached milliseconds; if the parse throws, the cached time
     * becomes 0.
     */
    public void setLastReadDate(String lastReadDate){
        this.lastReadDate=lastReadDate;
        this.lastReadDateTimeMillis=toLongTime(lastReadDate);
    }

    public int getShowableIndex(){
        return showableIndex;
    }

    public void setShowableIndex(int showableIndex){
        this.showableIndex=showableIndex;
    }

    public int getIndexOfShowable(){
        return indexOfShowable;

    }

    public void setIndexOfShowable(int indexOfShowable){
        this.indexOfShowable=indexOfShowable;
    }

    /**
     * Copies only book ID, chapter, showable index and offset, chapter progress and uuid; user ID,
     * page index, overall progress, read date and both flags stay at their defaults. The copy
     * keeps the uuid, so it names the same row.
     */
    public ReadRecord getCurBak(){
        ReadRecord returnValue=new ReadRecord();
        returnValue.setBookID(this.getBookID());
        returnValue.setChapterIndex(this.getChapterIndex());
        returnValue.setIndexOfShowable(this.getIndexOfShowable());
        returnValue.setProgressOfChapter(this.getProgressOfChapter());
        returnValue.setShowableIndex(this.getShowableIndex());
        returnValue.setUuid(this.getUuid());
        return returnValue;
    }

    /**
     * Each call draws a new random UUID, so every instance gets its own key, starting at chapter
     * 0, showable 0, offset 0 and zero chapter progress.
     */
    public static ReadRecord getInstance(String bookID){
        ReadRecord returnValue = new ReadRecord();
        returnValue.setUuid(UUID.randomUUID().toString());
        returnValue.setBookID(bookID);
        returnValue.setChapterIndex(0);
        returnValue.setIndexOfShowable(0);
        returnValue.setProgressOfChapter(0f);
        returnValue.setShowableIndex(0);

        return returnValue;
    }


    public void print(String TAG){
        LogUtil.i(TAG,"rr="+toStr());
    }

    /**
     * Formats as chapter-showable-offset, e.g. 2-5-17 for chapter 2, showable 5, offset 17.
     */
    public String toStr(){
        return getChapterIndex()+"-"+getShowableIndex()+"-"+getIndexOfShowable();
    }

    @Override
    public ReadRecord clone(){
        ReadRecord returnValue=null;
        try{
            returnValue= (ReadRecord)super.clone();
        }catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return returnValue;
    }

    public boolean isCheckProgress() {
        return checkProgress;
    }

    public void setCheckProgress(boolean checkProgress) {
        this.checkProgress = checkProgress;
    }

    public boolean isSkinToLast() {
        return skinToLast;
    }

    public void setSkinToLast(boolean skinToLast) {
        this.skinToLast = skinToLast;
    }

    public void setDy(int dy){
        this.showableIndex=dy;
    }
    public int getDy(){
        return this.showableIndex;
    }

    public void setDyOfORI(int dyOfORI){
        this.indexOfShowable=dyOfORI;
    }
    public int getDyOfORI(){
        return this.indexOfShowable;
    }


    /**
     * Fills the cached time lazily when it is 0 but a date string exists, as when the millisecond
     * field was never set; while parsing keeps failing, each call parses again.
     */
    public long getLastReadDateTimeMillis() {
        if(lastReadDateTimeMillis==0 && StringUtil.isNotEmpty(lastReadDate)){
            lastReadDateTimeMillis=toLongTime(lastReadDate);
        }
        return lastReadDateTimeMillis;
    }

    public void setLastReadDateTimeMillis(long lastReadDateTimeMillis) {
        this.lastReadDateTimeMillis = lastReadDateTimeMillis;
    }

    /**
     * Parses with the pattern yyyy-MM-dd HH:mm:ss through DateUtil and returns 0 if that throws.
     */
    private long toLongTime(String dateString){
        long returnValue=0;
        try{
            returnValue= DateUtil.getMillonsByDateStr(dateString, "yyyy-MM-dd HH:mm:ss");
        }catch (Exception e){
            e.printStackTrace();
        }
        return returnValue;
    }

}
