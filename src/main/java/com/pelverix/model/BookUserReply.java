/*
 * Holds one page of replies as BookCommentItem entries, with isEnd marking the last page. replies
 * is null until set and isEnd is false by default, so an unfilled object reads as a non-final page
 * with no list.
 */
package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

/**
 * 回复列表
 *
 */
public class BookUserReply implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * 是否完成
     **/
    private boolean isEnd;

    /**
     * 回复列表
     **/
    private List<BookCommentItem> replies;

    public boolean isEnd() {
        return isEnd;
    }

    public void setEnd(boolean isEnd) {
        this.isEnd = isEnd;
    }

    public List<BookCommentItem> getReplies() {
        return replies;
    }

    public void setReplies(List<BookCommentItem> replies) {
        this.replies = replies;
    }
}
