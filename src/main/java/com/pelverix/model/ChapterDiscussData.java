/*
 * Serializable page of chapter discussion data holding two ChapterDiscussModel lists, hotDiscusss
 * and discusss, plus an isEnd flag. Every member is a plain accessor, so isEnd starts false and
 * both lists stay null until their setters run.
 */
package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

public class ChapterDiscussData implements Serializable {

    private static final long serialVersionUID = 1L;
    private List<ChapterDiscussModel> hotDiscusss;
    private List<ChapterDiscussModel> discusss;
    private boolean isEnd;

    public List<ChapterDiscussModel> getHotDiscusss() {
        return hotDiscusss;
    }

    public void setHotDiscusss(List<ChapterDiscussModel> hotDiscusss) {
        this.hotDiscusss = hotDiscusss;
    }

    public List<ChapterDiscussModel> getDiscusss() {
        return discusss;
    }

    public void setDiscusss(List<ChapterDiscussModel> discusss) {
        this.discusss = discusss;
    }

    public boolean isEnd() {
        return isEnd;
    }

    public void setEnd(boolean isEnd) {
        this.isEnd = isEnd;
    }

}
