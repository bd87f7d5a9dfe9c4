/*
 * Holds one page of posts related to a book, with isEnd telling whether more pages remain. posts
 * is null until set, so a caller must check it before iterating.
 */
package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

/**
 * 关联帖子实体类
 *
 */
public class BookPost implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * 是否完成
     **/
    private boolean isEnd;
    /**
     * 相关帖子
     ***/
    private List<BookPostItem> posts;

    public boolean isEnd() {
        return isEnd;
    }

    public void setEnd(boolean isEnd) {
        this.isEnd = isEnd;
    }


    public List<BookPostItem> getPosts() {
        return posts;
    }

    public void setPosts(List<BookPostItem> posts) {
        this.posts = posts;
    }
}
