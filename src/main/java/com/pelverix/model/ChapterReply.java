/*
 * Serializable bundle of one ChapterDiscussModel together with its CommentReplyItem replies, its
 * UserItem praises and an isEnd flag. Each member is a plain getter and setter pair, so the lists
 * are returned as stored and stay null until set.
 */
package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

public class ChapterReply implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * False by default until setEnd is called.
     */
    private boolean isEnd;

    private ChapterDiscussModel discuss;

    private List<CommentReplyItem> replys;

    private List<UserItem> praises;

    public boolean isEnd() {
        return isEnd;
    }

    public void setEnd(boolean isEnd) {
        this.isEnd = isEnd;
    }

    public ChapterDiscussModel getDiscuss() {
        return discuss;
    }

    public void setDiscuss(ChapterDiscussModel discuss) {
        this.discuss = discuss;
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
