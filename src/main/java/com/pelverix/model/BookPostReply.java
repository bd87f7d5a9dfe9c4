/*
 * Carries a post together with one page of its replies and the users who praised it, with isEnd
 * marking the last page. Every field starts null or false and is filled only by setters.
 */
package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

/**
 * 帖子楼主回复实体类
 *
 */
public class BookPostReply implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * 是否完成
     **/
    private boolean isEnd;
    /**
     * 帖子主体
     ***/
    private BookPostItem post;
    /**
     * 帖子回复列表
     **/
    private List<BookPostReplyItem> replies;
    /**
     * 帖子点赞用户
     **/
    private List<UserItem> praiseUsers;


    public boolean isEnd() {
        return isEnd;
    }

    public void setEnd(boolean isEnd) {
        this.isEnd = isEnd;
    }

    public BookPostItem getPost() {
        return post;
    }

    public void setPost(BookPostItem post) {
        this.post = post;
    }

    /**
     * Returns the stored list or null; unlike the user getters in BookPostReplyItem, nothing here
     * substitutes an empty value.
     */
    public List<BookPostReplyItem> getReplies() {
        return replies;
    }

    public void setReplies(List<BookPostReplyItem> replies) {
        this.replies = replies;
    }

    public List<UserItem> getPraiseUsers() {
        return praiseUsers;
    }

    public void setPraiseUsers(List<UserItem> praiseUsers) {
        this.praiseUsers = praiseUsers;
    }
}
