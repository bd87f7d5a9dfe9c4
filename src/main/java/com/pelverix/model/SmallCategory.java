/*
 * Holds one small-category entry for a list adapter: id, name, image address, channel name, and
 * several boolean display flags. Every flag starts false. Nothing here enforces combinations among
 * the flags, so the code that reads them decides how they interact.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;

import java.io.Serializable;

/**
 * 小分类
 *
 */
public class SmallCategory implements AdapterEntity, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 小分类id
     */
    private String id;

    /**
     * 小分类名称
     */
    private String name;

    /**
     * 小分类图片链接
     */
    private String img;

    /**
     * 是否显示vip标志
     */
    private boolean isVip;

    /**
     * 是否用这个当占位符
     */
    private boolean isNull;

    /**
     * 是否热门
     */
    private boolean isHot;

    /**
     * 是否显示漫画标志
     */
    private boolean isCartoon;

    /**
     * Undocumented picture flags. Like the other flags, they are false until a setter is called.
     */
    private boolean isSinglePicture = false;

    private boolean isPicture = false;

    private String channelName;

    /**
     * Defaults to false; only setHideBaseLine changes it.
     */
    private boolean hideBaseLine = false;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public boolean isVip() {
        return isVip;
    }

    /**
     * The boolean setters drop the "is" prefix (setVip, setHot, setNull and so on), while the
     * matching getters keep it.
     */
    public void setVip(boolean vip) {
        isVip = vip;
    }

    public boolean isNull() {
        return isNull;
    }

    /**
     * Marks the entry as a placeholder slot. The name refers to that flag, not to a null object.
     */
    public void setNull(boolean aNull) {
        isNull = aNull;
    }

    public boolean isHot() {
        return isHot;
    }

    public void setHot(boolean hot) {
        isHot = hot;
    }

    public boolean isCartoon() {
        return isCartoon;
    }

    public void setCartoon(boolean cartoon) {
        isCartoon = cartoon;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public boolean isHideBaseLine() {
        return hideBaseLine;
    }

    public boolean isSinglePicture() {
        return isSinglePicture;
    }

    public void setSinglePicture(boolean singlePicture) {
        isSinglePicture = singlePicture;
    }

    public boolean isPicture() {
        return isPicture;
    }

    public void setPicture(boolean picture) {
        isPicture = picture;
    }

    public void setHideBaseLine(boolean hideBaseLine) {
        this.hideBaseLine = hideBaseLine;
    }
}
