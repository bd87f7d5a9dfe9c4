/*
 * Receives a book's update state as strings, with chapterCount bound by Gson to the JSON key
 * chapterCount, and converts it into the older BookUpdateFlag through toOldModel. The conversion
 * copies id into bookId, parses both timestamps with the pattern yyyy-MM-dd HH:mm:ss, and copies
 * chapterCount unchanged.
 */
package com.pelverix.model;

import com.core.sdk.utils.DateUtil;
import com.core.sdk.utils.StringUtil;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BookUpdateFlagNew implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    /**
     * 章节更新时间
     */
    private String chapterUpdateTime;

    /**
     * 更新时间
     */
    private String lastUpdateTime;

    /**
     * 章节数
     */
    @SerializedName("chapterCount")
    private int chapterCount;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id=id;
    }

    /**
     * 获得章节更新时间
     * @return
     */
    public String getChapterUpdateTime() {
        return chapterUpdateTime;
    }

    /**
     * 设置章节更新时间
     * @param chapterUpdateTime
     *                  章节更新时间
     */
    public void setChapterUpdateTime(String chapterUpdateTime) {
        this.chapterUpdateTime = chapterUpdateTime;
    }

    /**
     * 获得更新时间
     * @return
     */
    public String getLastUpdateTime() {
        return lastUpdateTime;
    }
    /**
     * 设置更新时间
     * @param lastUpdateTime
     *                  更新时间
     */
    public void setLastUpdateTime(String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    /**
     * 获得章节数
     * @return
     */
    public int getChapterCount() {
        return chapterCount;
    }

    /**
     * 设置章节数
     * @param chapterCount
     */
    public void setChapterCount(int chapterCount) {
        this.chapterCount = chapterCount;
    }


    /**
     * Builds a new BookUpdateFlag on each call and leaves this object unchanged, so later edits to
     * either object do not affect the other.
     */
    public BookUpdateFlag toOldModel()
    {
        BookUpdateFlag startupPageModel=new BookUpdateFlag();
        startupPageModel.setBookId(getId());
        String chapterUpdateTime=getChapterUpdateTime();
        // Starts at 0, so a chapterUpdateTime that StringUtil.isEmpty reports as empty yields 0
        // without calling the date parser; only a non-empty string is parsed.
        long chapterUpdateTimeMills=0;
        if(!StringUtil.isEmpty(chapterUpdateTime)){
            chapterUpdateTimeMills=DateUtil.getMillonsByDateStr(chapterUpdateTime,"yyyy-MM-dd HH:mm:ss");
        }
        startupPageModel.setChapterUpdateDate(chapterUpdateTimeMills);
        String lastUpdateTime=getLastUpdateTime();
        // Same rule for lastUpdateTime; each time is checked and parsed on its own, so one empty
        // string leaves only its own field at 0.
        long lastUpdateTimeMills=0;
        if(!StringUtil.isEmpty(lastUpdateTime)){
            lastUpdateTimeMills=DateUtil.getMillonsByDateStr(lastUpdateTime,"yyyy-MM-dd HH:mm:ss");
        }
        startupPageModel.setLastUpdateDate(lastUpdateTimeMills);
        // Reads the field directly rather than through getChapterCount; both give the same value
        // here.
        startupPageModel.setLastChapterCount(chapterCount);
        return startupPageModel;
    }
}
