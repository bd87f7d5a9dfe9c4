/*
 * Serializable bean for one operations-configured advert entry: start and end times as longs, jump
 * and click URLs, a title, a position index, a show/hide status, and flags for an extra empty
 * line, item type and login. There is no logic here: each getter returns the stored field and each
 * setter overwrites it. Any check of the time window, the status or the login requirement is
 * therefore done by callers.
 */
package com.pelverix.model;

import java.io.Serializable;

/***
 * 中央的运营管理中的广告配置
 */
public class ActivityModel implements Serializable
{

    private static final long serialVersionUID = 1L;

    /**
     * 开始时间
     */
    private long startTime;

    /**
     * 结束时间
     */
    private long endTime;

    /**
     * 跳转URL
     */
    private String url;

    /**
     * Kept apart from url. Neither is read by this class, so which address gets opened is decided
     * by the code that consumes the model.
     */
    private String clickUrl;

    /**
     * 广告名称
     */
    private String itemTitle;

    /**
     * Defaults to 0 like any int field. Nothing here checks it against a list size or a range.
     */
    private int locIndex;

    /**
     * 状态，1:显示 0:不显示
     */
    private int status;

    /**
     * 是否需要增加空行
     */
    private boolean needAddEmptyLine=false;

    /**
     * Starts at 0. No values are defined or validated in this class, so callers must agree on its
     * meaning.
     */
    private int itemType=0;

    /**
     * 栏目是否需要登陆才能点
     */
    private boolean needLogin=false;

    public boolean isNeedLogin() {
        return needLogin;
    }

    public void setNeedLogin(boolean needLogin) {
        this.needLogin = needLogin;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public long getStartTime()
    {
        return startTime;
    }

    public void setStartTime(long startTime)
    {
        this.startTime = startTime;
    }

    public long getEndTime()
    {
        return endTime;
    }

    public void setEndTime(long endTime)
    {
        this.endTime = endTime;
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public String getItemTitle()
    {
        return itemTitle;
    }

    public void setItemTitle(String itemTitle)
    {
        this.itemTitle = itemTitle;
    }

    public int getStatus()
    {
        return status;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }

    public int getLocIndex()
    {
        return locIndex;
    }

    public void setLocIndex(int locIndex)
    {
        this.locIndex = locIndex;
    }

    public boolean isNeedAddEmptyLine() {
        return needAddEmptyLine;
    }

    public void setNeedAddEmptyLine(boolean needAddEmptyLine) {
        this.needAddEmptyLine = needAddEmptyLine;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    /**
     * Static accessor for the fixed serialization version. Changing the constant makes instances
     * serialized earlier fail to deserialize with an InvalidClassException.
     */
    public static long getSerialVersionUID()
    {
        return serialVersionUID;
    }
}
