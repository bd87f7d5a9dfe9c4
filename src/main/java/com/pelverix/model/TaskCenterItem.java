/*
 * Describes one row of the task-center list: an icon resource, title, description, task type, a
 * bottom-line flag, and optional encouraging text. The enum TCItem_Type lists the task kinds, with
 * none as the placeholder that gets no handling. The only constructor sets every field except
 * encouraging, which stays null until setEncouraging is called.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;

import java.io.Serializable;

/**
 * 任务
 */
public class TaskCenterItem implements AdapterEntity, Serializable {


    /**
     * item类型，签到，分享，绑定等
     */
    public static enum TCItem_Type {
        /** 签到*/
        sign,
        /**分享*/
        share,
        /**绑定*/
        bind,
        /**邀请好友*/
        invitation,
        /**时长兑换*/
        read_time_exchange,
        /**下载安装*/
        download_install,
        /**充值*/
        recharge,
        /**关注公众号*/
        follow_wexin,
        /** 邀请徒弟*/
        invitation_apprentice,
        /**收益明细*/
        share_income,
        /**占位，也就是不做处理*/
        none;
    }

    private static final long serialVersionUID = 1L;

    /**
     * Field initializers run before this body, so the defaults of 0 and none are always
     * overwritten here. Passing a null itemType leaves the field null, not none.
     */
    public TaskCenterItem(int leftImgId, String itemTitle, String itemDesscription, TCItem_Type itemType, boolean showBottomLine) {
        super();
        this.leftImgId = leftImgId;
        this.itemTitle = itemTitle;
        this.itemDesscription = itemDesscription;
        this.itemType = itemType;
        this.showBottomLine = showBottomLine;
    }

    /**
     * 左边图片res资源
     */
    private int leftImgId = 0;

    /**
     * The default of none holds only until the constructor assigns its argument.
     */
    private TCItem_Type itemType = TCItem_Type.none;

    /**
     * 任务标题
     */
    private String itemTitle;

    /**
     * 任务描叙
     */
    private String itemDesscription;

    /**
     * 是否显示底部横线
     */
    private boolean showBottomLine;

    /**
     * 激励的文字
     */
    private String encouraging;

    public int getLeftImgId() {
        return leftImgId;
    }

    public void setLeftImgId(int leftImgId) {
        this.leftImgId = leftImgId;
    }

    public String getItemTitle() {
        return itemTitle;
    }

    public void setItemTitle(String itemTitle) {
        this.itemTitle = itemTitle;
    }

    public String getItemDesscription() {
        return itemDesscription;
    }

    public void setItemDesscription(String itemDesscription) {
        this.itemDesscription = itemDesscription;
    }

    public TCItem_Type getItemType() {
        return itemType;
    }

    public void setItemType(TCItem_Type itemType) {
        this.itemType = itemType;
    }

    public boolean isShowBottomLine() {
        return showBottomLine;
    }

    public void setShowBottomLine(boolean showBottomLine) {
        this.showBottomLine = showBottomLine;
    }

    public String getEncouraging() {
        return encouraging;
    }

    public void setEncouraging(String encouraging) {
        this.encouraging = encouraging;
    }
}
