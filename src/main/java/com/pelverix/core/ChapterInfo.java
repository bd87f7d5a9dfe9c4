/*
 * Describes one chapter of a book as an ORMLite row in _book_chapter: its title, start and end
 * offsets, source path and ordering fields. It can be linked to an OnLineChapterInfo that lives
 * only in memory and in Java serialization. Linking online info, by constructor or setter, copies
 * its name into the title and can set the book ID. eq and getId both prefer the online info when
 * present and otherwise fall back to the stored fields.
 */
package com.pelverix.core;

import com.core.sdk.ui.adapter.AdapterEntity;
import com.core.sdk.utils.MD5Util;
import com.core.sdk.utils.StringUtil;
import com.pelverix.model.OnLineChapterInfo;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.net.URLDecoder;
import java.nio.charset.Charset;

@DatabaseTable(tableName = "_book_chapter")
public class ChapterInfo implements AdapterEntity,Serializable {

    private static final long serialVersionUID = 1L;
    @DatabaseField(columnName="bookTitle")
    private String title;
    @DatabaseField(columnName="startIndex")
    private long startIndex;
    @DatabaseField(columnName="ednIndex")
    private long ednIndex;
    @DatabaseField(columnName="bookID", canBeNull = false)
    private String bookID;
    @DatabaseField(columnName="src")
    private String src;
    @DatabaseField(columnName="order")
    private String order;
    @DatabaseField(columnName="playOrder")
    private String playOrder;
    @DatabaseField(columnName="navLevel")
    private String navLevel;

    /**
     * Has no DatabaseField annotation, so it is never written to the table; after a load it stays
     * null until set.
     */
    private OnLineChapterInfo onLineChapterInfo;

    public String getTitle(){
        return title;
    }

    public void setTitle(String title){
        this.title=title;
    }

    public long getStartIndex(){
        return startIndex;
    }

    public void setStartIndex(long startIndex){
        this.startIndex=startIndex;
    }

    public long getEdnIndex(){
        return ednIndex;
    }

    public void setEdnIndex(long ednIndex){
        this.ednIndex=ednIndex;
    }

    public String getBookID() {
        return bookID;
    }

    public void setBookID(String bookID) {
        this.bookID = bookID;
    }

    /**
     * Returns the stored src URL-decoded with the platform default charset, so "a%20b" gives "a
     * b"; if decoding throws, the raw value is returned instead.
     */
    public String getSrc(){
        String returnValue=src;
        try {
            returnValue= URLDecoder.decode(this.src,Charset.defaultCharset().name());
        }catch(Exception e){
            e.printStackTrace();
        }

        return returnValue;
    }

    public void setSrc(String src){
        this.src=src;
    }
    public String getOrder(){
        return order;
    }

    public void setOrder(String order){
        this.order=order;
    }

    public String getPlayOrder(){
        return playOrder;
    }

    public void setPlayOrder(String playOrder){
        this.playOrder=playOrder;
    }

    public String getNavLevel(){
        return navLevel;
    }

    public void setNavLevel(String navLevel){
        this.navLevel=navLevel;
    }


    public OnLineChapterInfo getOnLineChapterInfo() {
        return onLineChapterInfo;
    }

    /**
     * A null argument is ignored, leaving link, title and book ID as they were; otherwise title
     * and bookID are overwritten from the online info.
     */
    public void setOnLineChapterInfo(OnLineChapterInfo onLineChapterInfo) {
        if(onLineChapterInfo!=null) {
            this.onLineChapterInfo = onLineChapterInfo;
            title = onLineChapterInfo.getName();
            bookID = onLineChapterInfo.getBookId();
        }
    }

    /**
     * onLineChapterInfo must not be null, as its name is read at once; the given bookID is kept
     * unless it is empty, in which case the online info's book ID is used.
     */
    public ChapterInfo(String bookID,OnLineChapterInfo onLineChapterInfo){
        this.bookID=bookID;
        this.onLineChapterInfo=onLineChapterInfo;
        this.title=onLineChapterInfo.getName();
        if(StringUtil.isEmpty(bookID)){
            this.bookID=onLineChapterInfo.getBookId();
        }
    }

    public ChapterInfo(){

    }

    /**
     * Matches when order and title agree ignoring case and the two online infos agree by their own
     * eq; if either side lacks online info, that check counts as passed. A null argument gives
     * false.
     */
    public boolean eq(ChapterInfo that){
        boolean returnValue=false;
        if(that!=null){
            boolean orderEq=StringUtil.toLowerCase(getOrder()).equals(StringUtil.toLowerCase(that.getOrder()));
            boolean nameEq=StringUtil.toLowerCase(getTitle()).equals(StringUtil.toLowerCase(that.getTitle()));

            OnLineChapterInfo thatOLCI=that.getOnLineChapterInfo();
            OnLineChapterInfo thisOLCI=getOnLineChapterInfo();

            boolean onlineChapterInfoEq=true;
            if(thatOLCI!=null&&thisOLCI!=null){
                onlineChapterInfoEq=thatOLCI.eq(thisOLCI);
            }

            returnValue=orderEq&&nameEq&&onlineChapterInfoEq;
        }
        return  returnValue;
    }

    /**
     * Uses the online info's ID when linked; otherwise the MD5 of book ID, decoded src and title
     * joined together, so chapters sharing all three get the same ID.
     */
    public String getId() {
        return getOnLineChapterInfo()!=null?getOnLineChapterInfo().getId(): MD5Util.toMd5(getBookID()+getSrc()+getTitle());
    }
}
