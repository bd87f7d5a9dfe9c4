/*
 * Holds one reply to a post: its id, text, the replying user and the user of the floor being
 * answered, with the time kept as the string received. getAddTimeMills turns that string into a
 * long on each call using the pattern yyyy-MM-dd HH:mm:ss.
 */
package com.pelverix.model;

import com.core.sdk.utils.DateUtil;

import java.io.Serializable;

/**
 * 帖子回复
 *
 */
public class BookPostReplyItem implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * 回复id
     **/
    private String replyId;
    /**
     * 回复内容
     **/
    private String intro;
    /**
     * 回复时间
     **/
    private String addTime;
    /**
     * 回复用户
     **/
    private UserItem user;

    /**
     * 楼层用户
     **/
    private UserItem floorUser;

    //==========================get、set实现部分===========================================//

    /**
     * 获得回复id
     *
     * @return
     */
    public String getReplyId() {
        return replyId;
    }

    /**
     * 设置回复id
     *
     * @param replyId
     */
    public void setReplyId(String replyId) {
        this.replyId = replyId;
    }

    /**
     * 获得回复内容
     *
     * @return
     */
    public String getIntro() {
        return intro;
    }

    /**
     * 设置回复内容
     *
     * @param intro
     */
    public void setIntro(String intro) {
        this.intro = intro;
    }

    /**
     * 获得回复时间
     *
     * @return
     */
    public String getAddTime() {
        return addTime;
    }

    /**
     * 设置回复时间
     *
     * @param addTime
     */
    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    /**
     * 获得用户
     *
     * @return
     */
    public UserItem getUser() {
        // Returns a new empty UserItem when none was set, so callers can read user fields without
        // a null check. The fallback is not stored, so each such call returns a different object
        // and changes made to it are lost.
        return user != null ? user : new UserItem();
    }

    /**
     * 设置用户
     *
     * @param user
     */
    public void setUser(UserItem user) {
        this.user = user;
    }

    /**
     * 回复对应的楼层用户
     *
     * @return
     */
    public UserItem getFloorUser() {
        // Same fallback as getUser: an unset floorUser yields a fresh, unstored UserItem on every
        // call.
        return floorUser != null ? floorUser : new UserItem();
    }

    /**
     * 设置楼层用户
     *
     * @param floorUser
     */
    public void setFloorUser(UserItem floorUser) {
        this.floorUser = floorUser;
    }

    public long getAddTimeMills() {
        // Parses on every call, with no empty check first; what a blank or malformed addTime
        // yields is left to DateUtil.getMillonsByDateStr, unlike BookUpdateFlagNew.toOldModel,
        // which skips parsing for empty strings.
        return DateUtil.getMillonsByDateStr(addTime, "yyyy-MM-dd HH:mm:ss");
    }

}
