/*
 * Serializable bundle of one BookCommentItem together with its CommentReplyItem replies, its
 * UserItem praises and an isEnd flag. It has the same layout as ChapterReply, except that the head
 * item is a book comment and not a chapter discussion, and every member is a plain accessor.
 */
package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

public class CommentReplyNew implements Serializable {
    private static final long serialVersionUID = 1L;

    private boolean isEnd;

    private BookCommentItem comment;

    private List<CommentReplyItem> replys;

    private List<UserItem> praises;

    public boolean isEnd() {
        return isEnd;
    }

    public void setEnd(boolean isEnd) {
        this.isEnd = isEnd;
    }

    public BookCommentItem getComment() {
        return comment;
    }

    public void setComment(BookCommentItem comment) {
        this.comment = comment;
    }

    public List<CommentReplyItem> getReplys() {
        return replys;
    }

    public void setReplys(List<CommentReplyItem> replys) {
        this.replys = replys;
    }

    public List<UserItem> getPraises() {
        return praises;
    }

    public void setPraises(List<UserItem> praises) {
        this.praises = praises;
    }

}
