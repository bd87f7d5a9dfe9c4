/*
 * Serializable model of a community home page made of carousel images, navigation entries, hot
 * topics, newest posts, and two MsgLandModel landing targets, one for creating a post and one for
 * messages. Navigations and topics share the CommunityHomePageItem type and differ only by the
 * field that holds them. Every member is a plain accessor pair, so lists and models are null until
 * set and are returned as stored.
 */
package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

public class CommunityHomePageInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<JXImageItem> carousels;// 轮播

    private List<CommunityHomePageItem> navigations;// 导航

    private List<CommunityHomePageItem> topics;// 热门话题

    private List<CommunityHomePagePost> topPosts;// 最新帖子

    /**
     * The two landing models are single objects, not lists, so a page carries one create-post
     * target and one message target.
     */
    private MsgLandModel createPostLand;// 创建帖子的着落页model

    private MsgLandModel messageLand;// 消息的着落页model

    public List<JXImageItem> getCarousels() {
        return carousels;
    }

    public void setCarousels(List<JXImageItem> carousels) {
        this.carousels = carousels;
    }

    public List<CommunityHomePageItem> getNavigations() {
        return navigations;
    }

    public void setNavigations(List<CommunityHomePageItem> navigations) {
        this.navigations = navigations;
    }

    public List<CommunityHomePageItem> getTopics() {
        return topics;
    }

    public void setTopics(List<CommunityHomePageItem> topics) {
        this.topics = topics;
    }

    public List<CommunityHomePagePost> getTopPosts() {
        return topPosts;
    }

    public void setTopPosts(List<CommunityHomePagePost> topPosts) {
        this.topPosts = topPosts;
    }

    public MsgLandModel getCreatePostLand() {
        return createPostLand;
    }

    public void setCreatePostLand(MsgLandModel createPostLand) {
        this.createPostLand = createPostLand;
    }

    public MsgLandModel getMessageLand() {
        return messageLand;
    }

    public void setMessageLand(MsgLandModel messageLand) {
        this.messageLand = messageLand;
    }

}
