/*
 * Holds one page of tag data for a book: BookTailRecommendTag entries, PinterestTagInfo
 * recommendation entries, and isEnd marking the last page. Both lists stay null until set; the
 * class only stores references and does no merging across pages.
 */
package com.pelverix.model;

import com.pelverix.model.resp.PinterestTagInfo;

import java.io.Serializable;
import java.util.List;

public class BookTailRecommendResult implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 图书标签
     */
    private List<BookTailRecommendTag> bookTags;
    /**
     * 图书推荐标签
     */
    private List<PinterestTagInfo> bookRecommendTags;
    /**
     * 是否最后一页
     */
    private boolean isEnd;

    public List<BookTailRecommendTag> getBookTags() {
        return bookTags;
    }

    public void setBookTags(List<BookTailRecommendTag> bookTags) {
        this.bookTags = bookTags;
    }

    public List<PinterestTagInfo> getBookRecommendTags() {
        return bookRecommendTags;
    }

    public void setBookRecommendTags(List<PinterestTagInfo> bookRecommendTags) {
        this.bookRecommendTags = bookRecommendTags;
    }

    public boolean isEnd() {
        return isEnd;
    }

    public void setEnd(boolean isEnd) {
        this.isEnd = isEnd;
    }
}
