/*
 * Holds the details of one column of books: id, name, description, two cover images, creator
 * profile, creation date, counters for favorites and rewards, and an integer flag. Apart from
 * plain accessors, getGenericImageURL is the one method with logic. It picks the big or normal
 * cover, falls back to the normal one when the choice is blank, and passes the result through
 * ApiClient.appendUrlForCDN.
 */
package com.pelverix.model;

import api.ApiClient;

import java.io.Serializable;

/**
 * 获取专栏详细信息
 *
 */
public class SpecialBookExtraInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String seriesID;

    private String seriesName;

    private String seriesDesc;

    private String imageUrl;

    private String bigImageUrl;

    private String createUserID;

    private String createNickName;

    private String userIconUrl;

    private String createDate;

    private String userIntro;

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    /**
     * The counters default to 0 and are stored as given, without range checks; they are plain ints
     * and wrap past Integer.MAX_VALUE.
     */
    private int favouritedNum;

    private int exceptionalNum;

    private int exceptionalGoldNum;

    private int exceptionalPepleNum;

    /**
     * Stored as given; this class assigns no meaning to its values.
     */
    private int flag;

    public int getFavouritedNum() {
        return favouritedNum;
    }

    public void setFavouritedNum(int favouritedNum) {
        this.favouritedNum = favouritedNum;
    }

    public int getExceptionalNum() {
        return exceptionalNum;
    }

    public void setExceptionalNum(int exceptionalNum) {
        this.exceptionalNum = exceptionalNum;
    }

    public int getExceptionalGoldNum() {
        return exceptionalGoldNum;
    }

    public void setExceptionalGoldNum(int exceptionalGoldNum) {
        this.exceptionalGoldNum = exceptionalGoldNum;
    }

    public int getExceptionalPepleNum() {
        return exceptionalPepleNum;
    }

    public void setExceptionalPepleNum(int exceptionalPepleNum) {
        this.exceptionalPepleNum = exceptionalPepleNum;
    }

    public String getSeriesID() {
        return seriesID;
    }

    public void setSeriesID(String seriesID) {
        this.seriesID = seriesID;
    }

    public String getSeriesName() {
        return seriesName;
    }

    public void setSeriesName(String seriesName) {
        this.seriesName = seriesName;
    }

    public String getSeriesDesc() {
        return seriesDesc;
    }

    public void setSeriesDesc(String seriesDesc) {
        this.seriesDesc = seriesDesc;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getBigImageUrl() {
        return bigImageUrl;
    }

    public void setBigImageUrl(String bigImageUrl) {
        this.bigImageUrl = bigImageUrl;
    }

    public String getCreateUserID() {
        return createUserID;
    }

    public void setCreateUserID(String createUserID) {
        this.createUserID = createUserID;
    }

    public String getCreateNickName() {
        return createNickName;
    }

    public void setCreateNickName(String createNickName) {
        this.createNickName = createNickName;
    }

    public String getUserIconUrl() {
        return userIconUrl;
    }

    public void setUserIconUrl(String userIconUrl) {
        this.userIconUrl = userIconUrl;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getUserIntro() {
        return userIntro;
    }

    public void setUserIntro(String userIntro) {
        this.userIntro = userIntro;
    }

    /**
     * A cover_fixed above zero selects bigImageUrl; zero or a negative value selects imageUrl.
     */
    public String getGenericImageURL(int cover_fixed) {
        String url = (cover_fixed > 0) ? bigImageUrl : imageUrl;
        // A null or whitespace-only choice falls back to imageUrl. For example, cover_fixed 1 with
        // bigImageUrl "  " yields the CDN form of imageUrl. If imageUrl is also empty, that value
        // still goes to appendUrlForCDN.
        if (url == null || url.trim().length() == 0)
            url = imageUrl;
        url = ApiClient.appendUrlForCDN(url);
        return url;
    }
}
