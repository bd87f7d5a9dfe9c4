/*
 * Book list entry that implements AdapterEntity, so it can be shown in adapter-driven lists, and
 * UploadParamsMap, so it can supply reporting parameters. Gson can fill it from JSON, where
 * primePrice and preferentialPrice land in row1 and row2 through @SerializedName. toBook copies
 * the entry into a Book, turning the numeric format code into a format string and keeping only the
 * first category and the first tag. buildParamsMap builds the reporting map from id and requestId.
 * getDesc, isCartoonBook and isOnLineBook derive display facts from intro, desc, format and
 * writingStatus.
 */
package com.pelverix.model.bookdetail;

import com.core.sdk.ui.adapter.AdapterEntity;
import com.core.sdk.utils.StringUtil;
import com.google.gson.annotations.SerializedName;
import com.pelverix.model.Book;
import com.pelverix.model.tj.UploadParamsMap;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookItem implements AdapterEntity,UploadParamsMap,Serializable {

    /**
     * 版本号
     */
    private static final long serialVersionUID = 1L;

    /**
     * 图书ID
     */
    private String id;

    /**
     * 图书封面
     */
    private String img;

    /**
     * 图书标题
     */
    private String title;

    /**
     * 图书作者
     */
    private String author;

    /**
     * 简洁说明
     */
    private String desc;

    /**
     * 说明
     */
    private String intro;

    /**
     * 图书标签
     */
    private List<String> tags;

    /**
     * 图书类别
     */
    private List<String> categories;

    /**
     * 图书格式，(1:epub 2:pdf 3:txt 4:online 5:h5 6:cartoon 7:mp3)
     */
    private int format;

    /**
     * 图书显示标签
     */
    private int subscript;

    /**
     * 活跃度
     */
    private String activeTime;

    /**
     * 下载量
     */
    private int downloadCount;

    /**
     * 评分
     */
    private float score;

    /**
     * 收藏量
     */
    private int favouriteCount;

    /**
     * 当前排名
     */
    private int currOrder;

    /**
     * 原价
     */
    @SerializedName("primePrice")
    private String row1;

    /**
     * 优惠价
     */
    @SerializedName("preferentialPrice")
    private String row2;
    /**
     * 请求id，上报参数时使用
     */
    private String requestId;
    /**
     * 字数
     */
    private int words;
    /**
     * 完结状态
     */
    private int writingStatus;

    /**
     * 解析类型
     */
    private Land land;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Land getLand() {
        return land;
    }

    public void setLand(Land land) {
        this.land = land;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    /**
     * Prefers intro and falls back to desc only when intro is empty, so a book with intro "A" and
     * desc "B" reports "A". toBook relies on this and may receive the intro text for both the
     * description and the intro.
     */
    public String getDesc() {
        return StringUtil.isEmpty(intro) ? desc : intro;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public List<String> getCategories() {
        return categories;
    }

    public void setCategories(List<String> categories) {
        this.categories = categories;
    }

    public int getFormat() {
        return format;
    }

    public void setFormat(int format) {
        this.format = format;
    }

    /**
     * True for format 6 and also format 5; toBook maps those codes to "cartoon" and "h5", so h5
     * books count here too.
     */
    public boolean isCartoonBook(){
        return format==6 || format==5;
    }

    public int getSubscript() {
        return subscript;
    }

    public void setSubscript(int subscript) {
        this.subscript = subscript;
    }

    public String getActiveTime() {
        return activeTime;
    }

    public void setActiveTime(String activeTime) {
        this.activeTime = activeTime;
    }

    public int getDownloadCount() {
        return downloadCount;
    }

    public void setDownloadCount(int downloadCount) {
        this.downloadCount = downloadCount;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public int getFavouriteCount() {
        return favouriteCount;
    }

    public void setFavouriteCount(int favouriteCount) {
        this.favouriteCount = favouriteCount;
    }

    public int getCurrOrder() {
        return currOrder;
    }

    public void setCurrOrder(int currOrder) {
        this.currOrder = currOrder;
    }

    public String getRow1() {
        return row1;
    }

    public void setRow1(String row1) {
        this.row1 = row1;
    }

    public String getRow2() {
        return row2;
    }

    public void setRow2(String row2) {
        this.row2 = row2;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public int getWords() {
        return words;
    }

    public void setWords(int words) {
        this.words = words;
    }

    public int getWritingStatus() {
        return writingStatus;
    }

    public void setWritingStatus(int writingStatus) {
        this.writingStatus = writingStatus;
    }

    /**
     * Builds a new Book on every call and copies over only the fields set below. subscript becomes
     * the book tag, and writingStatus is passed through unchanged.
     */
    public Book toBook(){
        Book book=new Book();
        book.setBookID(getId());
        book.setBookCoverURL(getImg());
        book.setBookTitle(getTitle());
        book.setBookAuthor(getAuthor());
        book.setBookDesc(getDesc());
        book.setBookIntre(getIntro());
        // Only the first category and the first tag are carried over; null or empty lists leave
        // those Book fields unset.
        if(categories!=null && categories.size()>0){
            book.setCategoryName(categories.get(0));
        }

        book.setBookTag(subscript);
        if(tags!=null && tags.size()>0){
            book.setTags(tags.get(0));
        }
        book.setTempRow1(getRow1());
        book.setTempRow2(getRow2());
        book.setRequestId(getRequestId());
        book.setTempInfoIsFull(0);
        book.setWritestatus(writingStatus);
        // Maps format codes 1 to 7 onto format strings, e.g. 3 becomes "txt". Any other code,
        // including the default 0, leaves the empty string.
        String bookFormat="";
        if(format==1){
            bookFormat="epub";
        }else if(format==2){
            bookFormat="pdf";
        }else if(format==3){
            bookFormat="txt";
        }else if(format==4){
            bookFormat="online";
        }else if(format==5){
            bookFormat="h5";
        }else if(format==6){
            bookFormat="cartoon";
        }else if(format==7){
            bookFormat="mp3";
        }
        book.setBookFormat(bookFormat);
        return book;
    }

    /**
     * writingStatus为101或102，或format为4时，书籍为线上书籍
     */
    public boolean isOnLineBook(){
        return writingStatus==101 || writingStatus==102 || format==4;
    }

    @Override
    public Map<String, Object> buildParamsMap() {
        // book_id is always put, even when id is null, because HashMap accepts null values.
        // request_id is added only when it is non-empty, so a missing request id leaves the key
        // absent rather than present and empty.
        Map<String, Object> map=new HashMap<String, Object>();
        map.put("book_id",getId());
        if(StringUtil.isNotEmpty(getRequestId())){
            map.put("request_id",getRequestId());
        }
        return map;
    }
}
